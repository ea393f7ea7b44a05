/*
 * Shows the details of the current trip: client name, pickup address, destination,
 * zone-neighbourhood label and tip. It also runs a chronometer that counts up from the trip's
 * creation time. Elapsed time passes through Session.secondsService: onCreateView computes it from
 * AppSettings, sets the chronometer base from it and starts the count, and onSaveInstanceState
 * writes the displayed value back. A Handler re-runs verifyTime every 30 seconds and turns the
 * header red with "Atrasado" once five minutes have passed. onDestroy removes that callback. In
 * portrait, tapping the header toggles the collapsed flag and posts showCollapseTrip so that other
 * code can collapse or expand the trip panel.
 */
package co.com.elrelin.taxi.TaxiCabDriver.tripState;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.TripStateEvents;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.Date;

public class ContentFragmentDriverAssignedArrived extends Fragment {
    private View rootView;
    private Chronometer chronometer;
    private TextView fullName, streetAddress1, streetAddress2, tip, tittle, zoneVsNeighbourhood, destination;
    /**
     * Starts false, so the arrow first shows arrow_up. It is flipped only by header taps in
     * portrait.
     */
    private boolean collapsed = false;
    private Handler handler = new Handler();
    private RelativeLayout tittlePn;
    /**
     * Reschedules itself 30000 ms after each check, so it keeps running until onDestroy removes it
     * from the handler.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            verifyTime();
            handler.postDelayed(this, 30000);
        }
    };

    // Marks the trip as late once five minutes have elapsed on the chronometer
    private void verifyTime() {
        // The chronometer base is the elapsedRealtime at which the count reads zero, so this
        // difference is the time shown. 300000 ms is five minutes. Nothing resets the colour or
        // text, so once the trip is marked late it stays marked.
        if(SystemClock.elapsedRealtime() - chronometer.getBase() >= 300000){
            tittlePn.setBackgroundColor(Color.parseColor("#e42112"));
            tittle.setText("Atrasado");
        }
    }

    public ContentFragmentDriverAssignedArrived() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_fragment_driver_assigned_arrived, container, false);
        // With no current trip, none of the fields are bound and the chronometer and handler are
        // never started. The bare layout is returned, and chronometer stays null, which
        // onSaveInstanceState checks for.
        if(Session.getCurrentTrip() != null){
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
            long milis = 1;
            if(AppSettings.getCreationTriptime() != null){
                // Milliseconds since the trip was created. For example, 90000 ms becomes 90
                // seconds below. With no creation time, milis stays 1 and 1/1000 gives 0, so the
                // count starts at 00:00.
                milis = new Date().getTime() - AppSettings.getCreationTriptime();
            }
            Session.setSecondsService(milis/1000);
        fullName = (TextView) rootView.findViewById(R.id.fullName);
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.arrow_image);
        imageView.setImageResource(collapsed ? R.drawable.arrow_bottom : R.drawable.arrow_up);
        tittle = (TextView)  rootView.findViewById(R.id.tittle);
            tittlePn = (RelativeLayout)  rootView.findViewById(R.id.tittlePn);
        // Landscape always posts an expanded state (true) and hides the arrow, because taps do
        // nothing there. Portrait posts false and shows the arrow.
        if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
            tittle.setText(getResources().getText(R.string.info));
            EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(true));
            imageView.setVisibility(View.GONE);
        }
        else {
            tittle.setText(getResources().getText(R.string.info_trip));
            EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(false));
            imageView.setVisibility(View.VISIBLE);
        }

        tittlePn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the orientation stored in Session, not the resource configuration checked
                // above, to decide whether a tap toggles.
                if(Session.getCurrentOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    collapsed = !collapsed;
                    EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(collapsed));
                    imageView.setImageResource(collapsed ? R.drawable.arrow_bottom : R.drawable.arrow_up);
                }
            }
        });
        streetAddress1 = (TextView) rootView.findViewById(R.id.streetAddress1);
        streetAddress2 = (TextView) rootView.findViewById(R.id.streetAddress2);
        destination = (TextView) rootView.findViewById(R.id.destination);
        zoneVsNeighbourhood = (TextView) rootView.findViewById(R.id.zoneVsNeighbourhood);
        tip = (TextView) rootView.findViewById(R.id.tip);
        fullName.setText(Session.getCurrentTrip().getClient().getFullName());
        streetAddress1.setText(Session.getCurrentTrip().getSearchQuery().getStreetAddress1());

        String direccion = Session.getCurrentTrip().getSearchQuery().getStreetAddress2();

        // There are two layouts. If the pickup has a second address line, that line goes in
        // streetAddress2 (with "Servicio con Vale" added for VOUCHER payment) and the destination
        // goes in its own field. Otherwise the destination takes the streetAddress2 slot and the
        // destination field is cleared.
        if(direccion != null && !direccion.equals("")){
            if(Session.getCurrentTrip().getSearchQuery().getPaymentType() != null && Session.getCurrentTrip().getSearchQuery().getPaymentType().equals("VOUCHER")){
                streetAddress2.setText(Session.getCurrentTrip().getSearchQuery().getStreetAddress2() + "\n Servicio con Vale");
            } else {
                streetAddress2.setText(Session.getCurrentTrip().getSearchQuery().getStreetAddress2());
            }
            if(Session.getCurrentTrip().getSearchQuery().getDestination() != null  && !Session.getCurrentTrip().getSearchQuery().getDestination().equals("")){
                destination.setText("Destino: " +Session.getCurrentTrip().getSearchQuery().getDestination());
            }
        }else {
            if(Session.getCurrentTrip().getSearchQuery().getDestination() != null  && !Session.getCurrentTrip().getSearchQuery().getDestination().equals("")){
                streetAddress2.setText("Destino: " +Session.getCurrentTrip().getSearchQuery().getDestination());
            }
            destination.setText("");
        }

        // Moves the base back by the elapsed seconds. For example, 90 seconds sets the base 90000
        // ms in the past, so the chronometer starts at 01:30.
        chronometer.setBase(SystemClock.elapsedRealtime() - Session.getSecondsService() * 1000);
        chronometer.start();
        // Set text for Zone vs Neighbourhood
        zoneVsNeighbourhood.setText(Session.getCurrentTrip().getGpZoneSName() + "-" + Session.getCurrentTrip().getGpNeighbourhoodName());

        // A zero tip hides the field but keeps its space. Otherwise "#,###" groups thousands, so
        // 5000 shows as "$5,000", with the separator depending on the default locale.
        if (Session.getCurrentTrip().getSearchQuery().getDriverTip()==0){
            tip.setVisibility(View.INVISIBLE);
        } else {
            DecimalFormat formatter = new DecimalFormat("#,###");
            tip.setText("Propina: $"+formatter.format(Session.getCurrentTrip().getSearchQuery().getDriverTip()));
        }

        // The first lateness check runs 30 seconds after the view is built, not immediately.
        handler.postDelayed(myRunnable, 30000);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Turns the displayed "MM:SS" or "H:MM:SS" back into seconds, so 02:05 becomes 125 and
        // 1:02:05 becomes 3725, and a rebuilt view resumes from there.
        if(chronometer != null) {
            String[] time = chronometer.getText().toString().split(":");
            long seconds = 0;
            for (String part : time) {
                seconds = seconds * 60 + Long.parseLong(part);
            }
            Session.setSecondsService(seconds);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Stops the 30-second repeat so that verifyTime no longer runs against this fragment's
        // views once it is destroyed.
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }
}
