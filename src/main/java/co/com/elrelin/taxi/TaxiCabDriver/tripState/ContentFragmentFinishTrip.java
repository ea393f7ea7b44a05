/*
 * Sends a DriverUpdateStateTripRqst with state DONE for the current trip over the websocket when
 * the finish button is tapped. The fragment changes no local state itself.
 */
package co.com.elrelin.taxi.TaxiCabDriver.tripState;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverUpdateStateTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

public class ContentFragmentFinishTrip extends Fragment {

    private View rootView;
    private Button finishButton;

    public ContentFragmentFinishTrip() {}

    @Override
    @Nullable
    public View onCreateView (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_fragment_finish_trip, container, false);
        finishButton = (Button) rootView.findViewById(R.id.btnFinishTrip);
        // Needs both Session.getCurrentTrip() and Session.getCurrentUserData() to be set when
        // tapped. Nothing disables the button, so each tap sends another DONE request for the same
        // trip id.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Se finaliza evento");
                DriverUpdateStateTripRqst dto = new DriverUpdateStateTripRqst();
                dto.setState(TripState.DONE.name());
                dto.setMsgVer(1);
                dto.setTripId(Session.getCurrentTrip().getId());
                dto.setSid(Session.getCurrentUserData().getSessionId());
                // Sent as a string inside the JSON to name the request type for the receiving
                // side.
                dto.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");
                String json = new Gson().toJson(dto);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            }
        });
        return rootView;
    }
}
