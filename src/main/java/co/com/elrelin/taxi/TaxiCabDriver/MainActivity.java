package co.com.elrelin.taxi.TaxiCabDriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware.GPSTrackService;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.CommandEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WidgetTripEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Account;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverAccountInfoRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.PredefinedMessageRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.UserLogoutRqst;
import co.com.elrelin.taxi.TaxiCabDriver.history.ContentFragmentBalanceHistory;
import co.com.elrelin.taxi.TaxiCabDriver.history.ContentFragmentTripHistory;
import co.com.elrelin.taxi.TaxiCabDriver.history.ContentFragmentVoucherHistory;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main screen of the driver: one container that shows the map section first and, from the options
 * menu, the trip, voucher and balance histories. The menu also logs the driver out. The account
 * balance is shown as the action bar's subtitle.
 */
public class MainActivity extends AppCompatActivity {

    private static final Logger tracer = LoggerFactory.getLogger(MainActivity.class.getSimpleName());

    /**
     * Menu id of the section shown in the container.
     */
    private int mSection = R.id.action_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before any request goes out, so no reply to the requests below is missed.
        RegisterEventBus();

        // Location tracking runs for the whole session, also while a history section shows.
        startService(new Intent(this, GPSTrackService.class));

        // The chat's predefined messages are asked for once per session; AppSettings stores the
        // reply in Session.getChat().
        if (Session.getChat().getPredefinedMessages() == null) {
            // Without a session id the request is not sent and is asked again on the next create.
            if (!Utilities.IsNullOrEmpty(Session.getCurrentUserData().getSessionId())) {
                PredefinedMessageRqst predefinedMessageRqst = new PredefinedMessageRqst();
                predefinedMessageRqst.setMsgVer(1);
                // The server's class name for this message; it must match the server's text
                // exactly.
                predefinedMessageRqst.setClassName("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst");
                predefinedMessageRqst.setSid(Session.getCurrentUserData().getSessionId());
                WebSocketHelper.getWebSocketFactory().sendMessage(new Gson().toJson(predefinedMessageRqst));
            } else {
                tracer.error("MainActivity.onCreate: Invalid CurrentUserData");
            }
        }

        // The balance for the subtitle; the map asks again after each finished trip.
        DriverAccountInfoRqst driverAccountInfoRqst = new DriverAccountInfoRqst();
        driverAccountInfoRqst.setMsgVer(1);
        driverAccountInfoRqst.setClassName("co.com.elrelin.taxi.dto.accountmgr.DriverAccountInfoRqst");
        // Sent even without a session id, unlike the request above.
        driverAccountInfoRqst.setSid(Session.getCurrentUserData().getSessionId());
        WebSocketHelper.getWebSocketFactory().sendMessage(new Gson().toJson(driverAccountInfoRqst));

        // Shows the stored account at once; the DriverAccount reply replaces it.
        showBalance(Session.getDriverAccount());

        // Also runs after a recreation and replaces any restored fragment, so the map always shows
        // first.
        showSection(R.id.action_map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume, since the widget may have been stopped while the activity was
        // away.
        startWidgetOverMap();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the bus keeps no reference to a destroyed activity.
        UnregisterEventBus();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only sends the request; the cleanup runs when the UserLogout reply arrives.
        if (id == R.id.action_logout) {
            UserLogoutRqst userLogoutRqst = new UserLogoutRqst();
            userLogoutRqst.setMsgVer(1);
            userLogoutRqst.setClassName("co.com.elrelin.taxi.dto.auth.UserLogoutRqst");
            userLogoutRqst.setSid(Session.getCurrentUserData().getSessionId());
            WebSocketHelper.getWebSocketFactory().sendMessage(new Gson().toJson(userLogoutRqst));
            return true;
        }

        if (id == R.id.action_map || id == R.id.action_trip_history
                || id == R.id.action_voucher_history || id == R.id.action_balance_history) {
            // Choosing the section already shown does nothing, so its fragment keeps its state.
            if (id != mSection) {
                showSection(id);
                // The new section's view is built now, so the widget check below sees the map.
                getSupportFragmentManager().executePendingTransactions();
                startWidgetOverMap();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the driver's account and shows its balance.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.DriverAccount event) {
        // Delivered on the main thread, so the action bar can be changed here.
        Session.setDriverAccount(event.obj.getAccount());
        showBalance(event.obj.getAccount());
    }

    /**
     * The server closed the session: the widget and the tracking stop, the session is cleared and
     * the login screen opens. The reply carries no data the app uses.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserLogout event) {
        EventBus.getDefault().post(new WidgetTripEvents.StartStopService(false));
        // Stops the location updates at once, so no position is sent without a session.
        EventBus.getDefault().post(new CommandEvents.RequestStartStop(false));
        stopService(new Intent(this, GPSTrackService.class));

        // Cleared only after the widget and tracking are stopped.
        Session.setCurrentUserData(null);
        Session.setDriverAccount(null);
        Session.setFromLogout(true);

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // If LoginActivity is already in the back stack, the activities above it close.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the container's content with the section of the given menu id; any other id shows
     * the map.
     */
    private void showSection(int section) {
        Fragment fragment;
        if (section == R.id.action_trip_history) {
            fragment = new ContentFragmentTripHistory();
        } else if (section == R.id.action_voucher_history) {
            fragment = new ContentFragmentVoucherHistory();
        } else if (section == R.id.action_balance_history) {
            fragment = new ContentFragmentBalanceHistory();
        } else {
            // Normalised so mSection always names the section really shown.
            section = R.id.action_map;
            fragment = new ContentFragmentMap();
        }
        mSection = section;
        // commit() runs later; a caller that needs the new view must run
        // executePendingTransactions.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * While the map section shows, the map counts as visible (it clears the flag on pause) and the
     * trip-offer widget is asked to run over it.
     */
    private void startWidgetOverMap() {
        if (mSection == R.id.action_map) {
            Session.setFragmentMapVisible(true);
            EventBus.getDefault().post(new WidgetTripEvents.StartStopService(true));
        }
    }

    /**
     * Shows the balance as the action bar's subtitle; nothing without an account.
     */
    private void showBalance(Account account) {
        if (account != null) {
            getSupportActionBar().setSubtitle(getString(R.string.main_balance, Utilities.getFormart().format(account.getBalance())));
        }
    }

    private void RegisterEventBus() {
        // EventBus throws when an object registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void UnregisterEventBus() {
        // A failure here is only logged, so super.onDestroy always runs.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Throwable t) {
            tracer.error("UnregisterEventBus", t);
        }
    }
}
