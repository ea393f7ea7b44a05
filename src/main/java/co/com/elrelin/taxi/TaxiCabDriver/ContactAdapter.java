package co.com.elrelin.taxi.TaxiCabDriver;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.HistoricalTrip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adaptador para mostrar la lista de viajes en efectivo del conductor (las tarjetas de
 * history/TripValeAdapter, sin el clic que abre el vale).
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * The list is kept, not copied, so any change to it needs a notify call on this adapter before
     * the view shows it.
     */
    private List<HistoricalTrip> trips;

    public ContactAdapter(List<HistoricalTrip> trips) {
        this.trips = trips;
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        HistoricalTrip trip = trips.get(i);
        // Device time zone; the pattern ends with a space.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        // States other than the three listed show an empty label.
        String stateLabel = "";
        // getState must hold a TripState name: valueOf throws on null or on any other text.
        switch (TripState.valueOf(trip.getState())) {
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
        String msg;
        // Without a search query the card shows only the state label, which can be empty.
        if (trip.getSearchQuery() != null) {
            msg = trip.getSearchQuery().getStreetAddress1() + "\n" + stateLabel;
        } else {
            msg = stateLabel;
        }

        // getCreationTime is epoch milliseconds.
        contactViewHolder.pickup_time.setText(df.format(new Date(trip.getCreationTime())));
        contactViewHolder.pickup_address.setText(msg);
        // Built as text, so setText never reads the id as a string resource id.
        contactViewHolder.tripId.setText("" + trip.getTripId());
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.material_image_instacar_client_card, viewGroup, false);
        return new ContactViewHolder(itemView);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView pickup_time;
        protected TextView pickup_address;
        protected TextView tripId;

        public ContactViewHolder(View v) {
            super(v);
            pickup_time = (TextView) v.findViewById(R.id.pickup_time);
            pickup_address = (TextView) v.findViewById(R.id.pickup_address);
            tripId = (TextView) v.findViewById(R.id.tripId);
        }
    }
}
