/*
 * Binds historical voucher trips to cards that show each trip's creation time, address with state
 * label, and trip id. Clicking a card reads the id back from its text, stores it in Session and
 * starts ValeActivity, so the id field on the card is what links a row to the detail screen. The
 * list and activity come from the voucher history page.
 */
package co.com.elrelin.taxi.TaxiCabDriver.history;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.HistoricalTrip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adaptador para mostrar la lista de vales del conductor
 */
public class TripValeAdapter extends RecyclerView.Adapter<TripValeAdapter.ContactViewHolder> {

    /**
     * Kept as given, without a copy; both the count and the binding read it.
     */
    private List<HistoricalTrip> trips;
    /**
     * The activity that every card's click handler of this adapter uses.
     */
    private FragmentActivity activity;
    public TripValeAdapter(List<HistoricalTrip> trips,FragmentActivity activity)  {
            this.trips = trips;
            this.activity=activity;
        }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        // getState must be the exact name of a TripState constant; otherwise valueOf throws
        // IllegalArgumentException.
        HistoricalTrip trip = trips.get(i);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        TripState tripState =TripState.valueOf(trip.getState());
        String stateLabel="";
        // States other than DONE and the two cancellations show an empty label.
        switch (tripState) {
            case DONE:
                stateLabel = "Finalizado";
                break;
            case CANCELLED_CLIENT:
                stateLabel = "Cancelado por cliente";
                break;
            case CANCELLED_DRIVER:
                stateLabel = "Cancelado por conductor";
                break;
        }
        String msg="";
        // With a search query, the first street address goes above the state label; without one,
        // the state label is shown alone.
        if(trip.getSearchQuery()!=null )
        {
            msg = (trip.getSearchQuery().getStreetAddress1()+"\n"+stateLabel);
        }else{
            msg = stateLabel;
        }





        contactViewHolder.pickup_time.setText(df.format(new Date(trip.getCreationTime())));
        contactViewHolder.pickup_address.setText(msg);
        // The id is written as plain decimal text so that the click handler can parse it back with
        // Long.parseLong.
        contactViewHolder.tripId.setText("" + trip.getTripId());

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.material_image_instacar_client_card, viewGroup, false);

       // One listener per created card. It reads whatever trip id the card shows when clicked, so
       // it still works after the card is rebound to another trip.
       itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.setTripHistoryId(Long.parseLong(((TextView) itemView.findViewById(R.id.tripId)).getText().toString()));
                Intent valeIntent = new Intent(activity, ValeActivity.class); //eniciar otra actividad
                // Marks the new activity to be cleared from the task when the task is reset.
                valeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivity(valeIntent);

            }
        });
        return new ContactViewHolder(itemView);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
            protected TextView pickup_time;
            protected TextView pickup_address;
            protected TextView tripId;


        public ContactViewHolder(View v) {
                super(v);
               pickup_time =  (TextView) v.findViewById(R.id.pickup_time);
                pickup_address = (TextView)  v.findViewById(R.id.pickup_address);
                tripId =(TextView)  v.findViewById(R.id.tripId);

            }
        }
}
