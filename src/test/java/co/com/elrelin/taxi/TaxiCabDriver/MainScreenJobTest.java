package co.com.elrelin.taxi.TaxiCabDriver;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

import co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware.AlarmReceiver;
import co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware.GPSTrackService;
import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.CrosscutingService;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.WidgetTrip;
import co.com.elrelin.taxi.TaxiCabDriver.history.ContentFragmentBalanceHistory;
import co.com.elrelin.taxi.TaxiCabDriver.history.ContentFragmentTripHistory;
import co.com.elrelin.taxi.TaxiCabDriver.history.ContentFragmentVoucherHistory;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen and its menu, available/busy, tracking the car and the
 * WhatsApp button, driven after a real login of JPEREZ (one vehicle, balance 185000).
 */
public class MainScreenJobTest extends JobTestBase {

    /**
     * Set before each test; used by the color and widget helpers that read resources and system
     * services.
     */
    private Application app;

    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        // targetSdkVersion 22: the manifest's permissions are granted at install.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The map section comes first; the balance subtitle arrives from the server later, hence the
     * wait, and 185000 is shown with grouping as $185,000.
     */
    @Test
    public void mainScreenShowsTheMapSwitchesSectionsShowsTheBalanceAndLogsOut() {
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        assertTrue(section(main) instanceof ContentFragmentMap);
        await("balance subtitle", () -> main.getSupportActionBar().getSubtitle() != null);
        assertEquals("Saldo: $185,000", main.getSupportActionBar().getSubtitle().toString());

        // sections and items are paired by index; the map comes last so the loop ends where it
        // began.
        Class<?>[] sections = {ContentFragmentTripHistory.class, ContentFragmentVoucherHistory.class,
                ContentFragmentBalanceHistory.class, ContentFragmentMap.class};
        int[] items = {R.id.action_trip_history, R.id.action_voucher_history, R.id.action_balance_history, R.id.action_map};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the screen handled the item, so each item must
            // be known to the menu.
            assertTrue(Shadows.shadowOf(main).clickMenuItem(items[i]));
            assertEquals(sections[i], section(main).getClass());
        }

        Shadows.shadowOf(main).clickMenuItem(R.id.action_logout);
        assertNotNull(awaitStarted(main, LoginActivity.class));
        assertFalse(backend.isLoggedIn("JPEREZ"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theServersAnswerSetsAvailableOrBusyAndBusyClearsTheWidget() {
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        Button available = main.findViewById(R.id.btnAvailable);
        Button busy = main.findViewById(R.id.btnBusy);
        // The server's AVAILABLE state is shown by disabling the available button and enabling
        // busy.
        await("available shown", () -> !available.isEnabled() && busy.isEnabled());
        // The widget is started before tracking so that the first fix's offers reach
        // CrosscutingService's list.
        startService(WidgetTrip.class);
        startService(GPSTrackService.class);
        fix(LAT, LNG);
        await("an offer in the widget", () -> !CrosscutingService.getInstance().getDataList().isEmpty());

        // The tap only sends the request; the buttons change when the server's answer arrives,
        // which the next two lines check.
        busy.performClick();
        assertFalse("the tap alone changes nothing", available.isEnabled());
        await("busy shown", () -> !busy.isEnabled() && available.isEnabled());
        assertEquals("BUSY", backend.liveService("JPEREZ").get("state").getAsString());
        // The chosen state's button is yellow and the other black; busy also empties the widget's
        // offer list and colours its own BUSY button.
        assertEquals(color(R.color.colorYellow), ((ColorDrawable) busy.getBackground()).getColor());
        assertEquals(color(R.color.colorBlack), ((ColorDrawable) available.getBackground()).getColor());
        assertTrue(CrosscutingService.getInstance().getDataList().isEmpty());
        assertEquals(color(R.color.colorYellow), ((ColorDrawable) widgetButton(R.string.BUSY).getBackground()).getColor());

        // The widget's AVAILABLE button goes through the server too, restoring both screen buttons
        // and their colours.
        widgetButton(R.string.AVAILABLE).performClick();
        await("available shown again", () -> !available.isEnabled() && busy.isEnabled());
        assertEquals("AVAILABLE", backend.liveService("JPEREZ").get("state").getAsString());
        assertEquals(color(R.color.colorYellow), ((ColorDrawable) available.getBackground()).getColor());
        assertEquals(color(R.color.colorBlack), ((ColorDrawable) busy.getBackground()).getColor());
    }

    @Test
    public void eachFixMovesTheCarAndReachesTheServerAndTheAlarmRestartsTracking() throws Exception {
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        // The map is fetched first so the car marker can be awaited on it once tracking runs.
        GoogleMap map = map(main);
        startService(GPSTrackService.class);
        await("available shown", () -> !main.findViewById(R.id.btnAvailable).isEnabled());

        fix(LAT, LNG);
        awaitCar(map, LAT, LNG);
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
        await("position at the server", () -> backend.lastPosition("JPEREZ") != null);
        assertEquals(LAT, backend.lastPosition("JPEREZ")[0], 1e-9);

        // With the socket closed, a fix leaves the screen free: the reconnect's wait runs off the main thread.
        Field client = WebSocketFactory.class.getDeclaredField("mWebSocketClient");
        client.setAccessible(true);
        WebSocket socket = (WebSocket) client.get(WebSocketFactory.getInstance());
        socket.disconnect();
        await("socket closed", () -> socket.getState() == WebSocketState.CLOSED);
        long start = System.currentTimeMillis();
        fix(4.6510, LNG);
        assertTrue(System.currentTimeMillis() - start < 1500);
        await("position after the reconnect", () -> backend.lastPosition("JPEREZ")[0] == 4.6510);

        // Robolectric registers manifest receivers with their intent filters only (AlarmReceiver has
        // none), so an explicit broadcast misses it: the alarm's intent is given to the receiver it names.
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // The pending intent of the next alarm names AlarmReceiver directly.
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // Drains earlier starts so the next started service read is the one the receiver caused.
        clearStarted(main);
        new AlarmReceiver().onReceive(app, fired);
        Intent restart = Shadows.shadowOf(app).getNextStartedService();
        assertNotNull("the alarm starts a service", restart);
        // The restart intent is resolved through the package manager, so it is checked by the
        // service it reaches rather than by its component field.
        assertEquals(GPSTrackService.class.getName(),
                app.getPackageManager().resolveService(restart, 0).serviceInfo.name);
    }

    @Test
    public void theLocationButtonTogglesFollowMode() {
        // A click on the location button leaves follow mode: the car marker moves to the new fix
        // while the camera keeps its target.
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        GoogleMap map = map(main);
        startService(GPSTrackService.class);
        fix(LAT, LNG);
        awaitCar(map, LAT, LNG);

        FloatingActionButton location = main.findViewById(R.id.loc_button);
        location.performClick();
        fix(4.6600, -74.0700);
        awaitCar(map, 4.6600, -74.0700);
        assertEquals("free mode: the camera stays", new LatLng(LAT, LNG), map.getCameraPosition().target);

        // A second click returns to follow mode and centres on the car at once, without waiting
        // for a fix.
        location.performClick();
        assertEquals("follow mode centres at once", new LatLng(4.6600, -74.0700), map.getCameraPosition().target);
    }

    @Test
    public void busyStopsThePositionReports() {
        // Busy is set before any fix, so positions taken while busy must not be sent.
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        GoogleMap map = map(main);
        startService(GPSTrackService.class);
        Button busy = main.findViewById(R.id.btnBusy);
        await("available shown", () -> busy.isEnabled());
        busy.performClick();
        await("busy shown", () -> !busy.isEnabled());

        fix(LAT, LNG);
        awaitCar(map, LAT, LNG);

        // The server answers this request after reading whatever the app sent before it.
        main.findViewById(R.id.btnAvailable).performClick();
        await("available shown", () -> busy.isEnabled());
        assertNull("no position sent while busy", backend.lastPosition("JPEREZ"));
    }

    @Test
    public void withoutAStoredNumberTheCityChoiceStoresItAndOpensWhatsApp() {
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        // WhatsApp counts as installed and no number is stored, so the button asks for the
        // central's city.
        installWhatsApp();
        clearStarted(main);
        main.findViewById(R.id.whatsapp_botton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seleccione la ciudad de su central", Shadows.shadowOf(dialog).getMessage().toString());
        // The negative button picks the city whose number 573000000002 is stored and sent in an
        // smsto intent to the com.whatsapp package; the main looper is idled first to run what the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(app.getMainLooper()).idle();

        assertEquals("573000000002", AppSettings.getWhatsAppContactNumber());
        Intent whatsApp = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, whatsApp.getAction());
        assertEquals("smsto:573000000002", whatsApp.getDataString());
        assertEquals("com.whatsapp", whatsApp.getPackage());
    }

    @Test
    public void whatsAppNotInstalledShowsAToastAndAStoredNumberOpensItDirectly() {
        // Without WhatsApp installed the button shows a toast and starts nothing, with no city
        // dialog.
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        clearStarted(main);
        main.findViewById(R.id.whatsapp_botton).performClick();
        assertEquals("WhatsApp no está instalado", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        installWhatsApp();
        // With a stored number the city choice is skipped and that number goes straight into the
        // intent.
        AppSettings.setWhatsAppContactNumber("573000000001");
        main.findViewById(R.id.whatsapp_botton).performClick();
        assertNull("no city choice", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("smsto:573000000001", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * The fragment in main_container is the section the menu last chose.
     */
    private static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Resolves a colour resource to its int so it can be compared with a ColorDrawable's colour.
     */
    private int color(int id) {
        return app.getResources().getColor(id);
    }

    /** Waits for the car marker (the vehicle icon) to stand at the point. */
    private static void awaitCar(GoogleMap map, double latitude, double longitude) {
        // The car marker is told apart from other markers by its vehicle icon resource; its
        // position must equal the point exactly.
        LatLng point = new LatLng(latitude, longitude);
        await("car at " + point, () -> map.getMarkers().stream().anyMatch(marker -> marker.getIcon() != null
                && marker.getIcon().getResourceId() == R.drawable.available_vehicle_marker && point.equals(marker.getPosition())));
    }

    /** The button with the text in the widget's floating window (a TYPE_PHONE window). */
    private Button widgetButton(int text) {
        // Only TYPE_PHONE windows are searched, and the first button with the text in any of them
        // is returned.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                Button button = find(window, app.getString(text));
                if (button != null) {
                    return button;
                }
            }
        }
        throw new AssertionError("no widget button " + app.getString(text));
    }

    /**
     * Depth-first search by text; returns the first matching Button, or null when the subtree has
     * none.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = find(((ViewGroup) view).getChildAt(i), text);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** Forgets the activities and services started so far. */
    private void clearStarted(MainActivity main) {
        // Each call removes one queued intent; the empty loop runs until both the activity and the
        // service queues are empty.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null || Shadows.shadowOf(app).getNextStartedService() != null) {
        }
    }

    private void installWhatsApp() {
        // Registers the package with the shadow package manager so the app finds WhatsApp
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }
}
