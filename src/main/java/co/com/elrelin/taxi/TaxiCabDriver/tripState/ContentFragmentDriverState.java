/*
 * Lets the driver switch between AVAILABLE and BUSY. A button tap only sends a
 * DriverLiveServiceStateUpdateRqst as JSON over the websocket and does not change the screen. A
 * server reply arrives as WebSocketEvents.updateServiceState and is reposted as
 * DriverEvents.ChangStateService, which this same fragment receives: it stores the state in
 * Session and applies it through changeAvailable or changeBusy. Those two methods recolour the
 * buttons, disable the one for the current state, save the state in AppSettings and post
 * SendToServer. onResume re-applies the state from Session. The EventBus registration lasts from
 * onCreateView until onDestroyView.
 */
package co.com.elrelin.taxi.TaxiCabDriver.tripState;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.DriverState;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.CommandEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.DriverEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverLiveServiceStateUpdateRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public class ContentFragmentDriverState extends Fragment {

    private View rootView;
    private Button availableButton, busyButton;

    public ContentFragmentDriverState() {}

    @Override
    @Nullable
    public View onCreateView (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_fragment_driver_state, container, false);
        availableButton = (Button) rootView.findViewById(R.id.btnAvailable);
        busyButton = (Button) rootView.findViewById(R.id.btnBusy);
        // Registered for every view built and unregistered with it; events reach this fragment
        // through the two onEventMainThread hooks.
        EventBus.getDefault().register(this);
        // Both buttons build the same request and differ only in the state name. They need
        // Session.getCurrentUserData() for the session id and an open websocket factory to send
        // on.
        availableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriverLiveServiceStateUpdateRqst dto = new DriverLiveServiceStateUpdateRqst();
                dto.setState(DriverState.AVAILABLE.name());
                dto.setMsgVer(1);
                dto.setSid(Session.getCurrentUserData().getSessionId());
                // The class name is sent inside the JSON as a string for the receiving side. It is
                // not this app's own package path.
                dto.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");
                String json = new Gson().toJson(dto);
                WebSocketHelper.getWebSocketFactory().sendMessage( json );
            }
        });
        busyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriverLiveServiceStateUpdateRqst dto = new DriverLiveServiceStateUpdateRqst();
                dto.setState(DriverState.BUSY.name());
                dto.setMsgVer(1);
                dto.setSid(Session.getCurrentUserData().getSessionId());
                dto.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");
                String json = new Gson().toJson(dto);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the buttons in line with the stored state each time the fragment resumes. Any
        // state other than AVAILABLE or BUSY leaves them as inflated.
        switch (Session.getCurrentDriverState()) {
            case AVAILABLE:
                changeAvailable();
                break;
            case BUSY:
                changeBusy();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.updateServiceState event) {
        // The server's state string is mapped by enum name. A string that matches no DriverState
        // constant makes valueOf throw IllegalArgumentException.
        EventBus.getDefault().post(new DriverEvents.ChangStateService(DriverState.valueOf(event.obj.getState())));
    }

    /**
     * The button for the active state is shown yellow with black text and disabled, so the same
     * state cannot be requested twice. The other button is black with white text and enabled.
     * SendToServer carries true for AVAILABLE and false for BUSY.
     */
    private void changeAvailable() {
        System.out.println("Se ejecuta");
        availableButton.getBackground().setColorFilter(null);
        availableButton.setBackgroundResource(R.color.colorYellow);
        availableButton.setTextColor(Color.BLACK);
        availableButton.setText("Disponible");
        availableButton.setEnabled(false);

        busyButton.getBackground().setColorFilter(null);
        busyButton.setBackgroundResource(R.color.colorBlack);
        busyButton.setTextColor(Color.WHITE);
        busyButton.setEnabled(true);
        AppSettings.setCurrentDriverState(DriverState.AVAILABLE);
        EventBus.getDefault().post(new CommandEvents.SendToServer(true));
    }

    private void changeBusy() {
        System.out.println("Se ejecuta");
        availableButton.getBackground().setColorFilter(null);
        availableButton.setBackgroundResource(R.color.colorBlack);
        availableButton.setTextColor(Color.WHITE);
        availableButton.setText("Disponible");
        availableButton.setEnabled(true);

        busyButton.getBackground().setColorFilter(null);
        busyButton.setBackgroundResource(R.color.colorYellow);
        busyButton.setTextColor(Color.BLACK);
        busyButton.setEnabled(false);
        AppSettings.setCurrentDriverState(DriverState.BUSY);
        EventBus.getDefault().post(new CommandEvents.SendToServer(false));
    }

    @EventBusHook
    public void onEventMainThread(DriverEvents.ChangStateService event){
        // Saved to Session before the buttons are updated, so that a later onResume restores the
        // same state.
        Session.setCurrentDriverState(event.state);
        switch (event.state) {
            case AVAILABLE:
                changeAvailable();
                break;
            case BUSY:
                changeBusy();
                break;
        }
    }
}
