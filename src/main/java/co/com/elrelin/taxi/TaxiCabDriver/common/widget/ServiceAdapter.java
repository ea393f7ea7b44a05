/*
 * Renders each offered ServiceTrip as a large, centered, bold text row in the widget and turns a
 * tap on that text into a trip-accept request. getView rebuilds the row's content on every call:
 * it shortens the pickup street address, adds the neighbourhood or zone, and then either a voucher
 * note or the driver tip. A tap is throttled through the lastSendTrip timestamp kept in
 * CrosscutingService. It then builds a DriverAcceptTripRqst with the driver's current coordinates,
 * sends it as JSON over the WebSocket, and removes the offer through
 * CrosscutingService.removeElement. The same list is handed to ArrayAdapter, so removals through
 * the adapter also change data.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.widget;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware.GPSTrackService;
import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverAcceptTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase adaptadora entre los objetos ServiceTrip y la vista
 * correspondiente a los servicios disponibles. Proporciona
 * el comportamiento activo del widget
 */
public class ServiceAdapter extends ArrayAdapter<ServiceTrip> {

    /**
     * The list passed to the constructor. It is also ArrayAdapter's backing list, so add and
     * remove calls on this adapter change it, and getCount and getItem read it directly.
     */
    private List<ServiceTrip> data;
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Minimum gap in milliseconds between two accept requests.
     */
    private final long TIMEOUT_TRIP=2000;


    public ServiceAdapter(Context context, List<ServiceTrip> data) {
        // Resource id 0 is passed because getView builds its views in code rather than inflating a
        // layout.
        super(context, 0, data);
        mContext = context;
        this.data = data;


    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ServiceTrip getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads the screen size through the Service stored in CrosscutingService, so setService
        // must have been called before the list is drawn.
        Service service = CrosscutingService.getInstance().getService();

        mWindowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each side icon is 35% of the display width. For example, a 1080 px wide screen gives 378
        // px.
        double sideIconWidth=size.x*0.35;

        final LinearLayout rowLayout;
        if (convertView == null) {
            rowLayout=new LinearLayout(mContext);

        }else{
            rowLayout=(LinearLayout) convertView;
            // A recycled row has its children removed and rebuilt, so it never keeps text or
            // listeners from another position.
            rowLayout.removeAllViews();
        }

        final TextView textService = new TextView(mContext);

        ImageView imageAccept= new ImageView(mContext);
        imageAccept.setAlpha(0.4f);
        imageAccept.setImageResource(R.drawable.checkmark_circled);
        imageAccept.setScaleType(ScaleType.FIT_START);
        RelativeLayout.LayoutParams acceptIconParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        acceptIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        acceptIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        acceptIconParams.width=(int) sideIconWidth;
        imageAccept.setLayoutParams(acceptIconParams);

        ImageView imageDecline= new ImageView(mContext);
        imageDecline.setAlpha(0.4f);
        imageDecline.setImageResource(R.drawable.close_circled);
        imageDecline.setScaleType(ScaleType.FIT_END);
        RelativeLayout.LayoutParams declineIconParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        declineIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        declineIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        declineIconParams.width=(int) sideIconWidth;
        imageDecline.setLayoutParams(declineIconParams);

        String streetAddress1=data.get(position).getTrip().getSearchQuery().getStreetAddress1();

        // Uses the same shortening as CrosscutingService.removeElement: the regex match on the
        // uppercased text, otherwise the first 10 characters cut before any hyphen. Addresses
        // shorter than 10 characters that do not match are shown whole.
        Pattern patronAddr = Pattern.compile( "^[A-Z.]+ *[0-9]+ *[A-Z]*[ #-]*[0-9]+[ #-]*[A-Z]{0,3}");
        Matcher matchAddr = patronAddr.matcher(streetAddress1.toUpperCase());

        if( matchAddr.find() ){
            streetAddress1 = streetAddress1.substring(matchAddr.start(),matchAddr.end());
        }else{
            if(streetAddress1.length() >= 10) {
                System.out.println(">10");
                String subAddress = streetAddress1.substring(0, 10);

                if(subAddress.contains("-")){
                    System.out.println("------");
                    streetAddress1 = subAddress.substring(0, subAddress.indexOf("-"));
                }else{
                    System.out.println("++++++");
                    streetAddress1 = streetAddress1.substring(0, 10);
                }
            }
        }

        System.out.println("Tamaño de lista: "+data.get(position).getMultiOperatorTripId().size());
        // Grouping uses the default locale's separator, so a tip of 5000 shows as 5,000 or 5.000.
        DecimalFormat currencyFormat = new DecimalFormat("#,###");
            // Voucher trips show the address, the area and a voucher line. The area is the
            // neighbourhood, or the zone name when the neighbourhood is null or empty, or nothing
            // when both are. Other trips show the address and area, plus a tip line only when the
            // tip is above zero.
            if(data.get(position).getTrip().getSearchQuery().getPaymentType() != null && data.get(position).getTrip().getSearchQuery().getPaymentType().equals( "VOUCHER" ) ){
                textService.setText(
                        streetAddress1 +"\n"+
                        (data.get(position).getTrip().getGpNeighbourhoodName() != null && !data.get(position).getTrip().getGpNeighbourhoodName().equals("") ?
                                data.get(position).getTrip().getGpNeighbourhoodName() :
                                data.get(position).getTrip().getGpZoneSName() != null && !data.get(position).getTrip().getGpZoneSName().equals("") ? data.get(position).getTrip().getGpZoneSName() : "")
                                +"\n" + (" SERVICIO CON VALE"));
            }
            else{
                textService.setText(
                        streetAddress1 +"\n" +
                        ( data.get(position).getTrip().getGpNeighbourhoodName() != null && !data.get(position).getTrip().getGpNeighbourhoodName().equals("") ?
                                data.get(position).getTrip().getGpNeighbourhoodName() :
                                data.get(position).getTrip().getGpZoneSName() != null && !data.get(position).getTrip().getGpZoneSName().equals("") ? data.get(position).getTrip().getGpZoneSName() : "")
                                + (data.get(position).getTrip().getSearchQuery().getDriverTip() > 0 ? "\nPropina: $"+currencyFormat.format(data.get(position).getTrip().getSearchQuery().getDriverTip()) : ""));
            }


        textService.setTypeface(null, Typeface.BOLD);
        textService.setTextSize(28);
        // The text contrasts with the widget background setting: black only for "white", white for
        // any other value.
        if(AppSettings.getWidgetColor().equals("white")){
            textService.setTextColor(Color.BLACK);
        }else{
            textService.setTextColor(Color.WHITE);
        }
        textService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts a tap only if more than 2000 ms have passed since the last request and
                // the list is not empty. With the last request at 10000 ms, a tap at 11500 is
                // ignored and a tap at 12100 goes through.
                if(new Date().getTime()-CrosscutingService.getInstance().getLastSendTrip()>TIMEOUT_TRIP && !data.isEmpty()){
                    // The stamp is taken before the request is built, so the difference printed on
                    // the next line is close to zero.
                    CrosscutingService.getInstance().setLastSendTrip(new Date().getTime());
                    System.out.println("se permite creacion de viaje: "+(new Date().getTime()-CrosscutingService.getInstance().getLastSendTrip()));
                    DriverAcceptTripRqst driverAcceptTripRqst = new DriverAcceptTripRqst();
                    driverAcceptTripRqst.setMsgVer(1);
                    driverAcceptTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverAcceptTripRqst");
                    driverAcceptTripRqst.setSid( Session.getCurrentUserData().getSessionId() );

                    Location location = new Location();
                    location.setType("Point");
                    List<Double> coordinateList = new ArrayList<Double>();
                    // A session coordinate that is missing or exactly 0 falls back to the fused
                    // location from GPSTrackService.
                    if( Session.getCurrentLocation() != null && Session.getCurrentLocation().latitude != 0){
                        coordinateList.add(Session.getCurrentLocation().latitude);
                    }else{
                        coordinateList.add(GPSTrackService.getCurrentFusedLocation().getLatitude());
                    }
                    if( Session.getCurrentLocation() != null && Session.getCurrentLocation().longitude != 0){
                        // Longitude is inserted at index 0, ahead of the latitude. This gives
                        // [longitude, latitude], the coordinate order of a GeoJSON Point.
                        coordinateList.add(0, Session.getCurrentLocation().longitude);
                    }else{
                        coordinateList.add(0, GPSTrackService.getCurrentFusedLocation().getLongitude());
                    }

                    location.setCoordinates(coordinateList);
                    driverAcceptTripRqst.setLocation(location);
                    driverAcceptTripRqst.setTripId(data.get(position).getTrip().getId());
                    // The trip is recorded under its id, and its group map is stored, before the
                    // request is sent.
                    CrosscutingService.getInstance().getTripToAccept().put(data.get(position).getTrip().getId(), data.get(position).getTrip());
                    //Si hay multioperador vincular map para posteriormente verificar si queda algún servicio vivo
                    CrosscutingService.getInstance().setTemporalSortAddressVsServiceTrip(data.get(position).getMultiOperatorTripId());


                    Gson gson = new Gson();
                    String json = gson.toJson(driverAcceptTripRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);
                    // Runs last because removing the offer shrinks data. After that,
                    // data.get(position) would refer to another trip or be out of range.
                    CrosscutingService.getInstance().removeElement(data.get(position));
                }

            }
        });

        textService.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams paramText=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textService.setLayoutParams(paramText);
        // The rules are added after setLayoutParams, but to the same params object, so they still
        // apply at layout.
        paramText.addRule(RelativeLayout.CENTER_VERTICAL);
        paramText.addRule(RelativeLayout.CENTER_HORIZONTAL);



        final RelativeLayout tripOfferLayout=new RelativeLayout(mContext);
        tripOfferLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        tripOfferLayout.addView(textService);
        rowLayout.addView(tripOfferLayout);

        // Each row is at least 80 pixels tall.
        tripOfferLayout.setMinimumHeight(80);

        return rowLayout;
    }

}
