package co.com.elrelin.taxi.TaxiCabDriver;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware.GPSTrackService;
import co.com.elrelin.taxi.TaxiCabDriver.common.ErrorHandler;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.CrosscutingService;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.ServiceTrip;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.WidgetTrip;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketFactory;
import de.greenrobot.event.EventBus;
import stub.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Runs the app in Robolectric against the backend stand-in, started once per JVM on the port the
 * app's BuildConfig names. The app's singletons outlive a test in the same sandbox, so they are
 * put back to their first state after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobTestBase.RealTabHost.class, JobTestBase.RealTabSpec.class, JobTestBase.ToastWithView.class})
public abstract class JobTestBase {

    /** Robolectric's TabHost shadows do not move the real tab; these let the real code run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Robolectric's toasts have no view; on the app's target SDK (22) a text toast has one, holding its text. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            // Routes the resource overload through the text one, so both get a view.
            return makeText(context, context.getString(resId), duration);
        }

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Built through ShadowToast so Robolectric's toast records stay readable; the view is
            // added on top.
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout layout = new LinearLayout(context);
            TextView view = new TextView(context);
            view.setText(text);
            layout.addView(view);
            toast.setView(layout);
            return toast;
        }
    }

    protected static BackendServer backend;

    /** Where the car is: north of the stand-in's waiting trips. */
    protected static final double LAT = 4.65, LNG = -74.06;

    // Field to value as first read, filled once per JVM and never cleared.
    private static final Map<Field, Object> firstState = new HashMap<>();

    // Every static non-final field of these classes is saved before the first test and put back
    // after each one, so a class added here is reset as a whole.
    private static final Class<?>[] STATEFUL = {Session.class, ContentFragmentMap.class, GPSTrackService.class, WidgetTrip.class};

    @BeforeClass
    public static void startBackend() throws Exception {
        // @BeforeClass runs for every test class; the null check starts the server once, since
        // every start would use the same port.
        if (backend == null) {
            backend = new BackendServer(Paths.get("stubs/server/data.json"));
            backend.start(Integer.parseInt(BuildConfig.WSOCKET_PORT));
        }
    }

    @Before
    public void resetBackend() throws Exception {
        backend.reset();
        // Filled only on the first run, before any test has driven the app; a later snapshot would
        // keep a previous test's state. Field.get initializes the class, so the values come from
        // its static initializers.
        if (firstState.isEmpty()) {
            for (Class<?> type : STATEFUL) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        firstState.put(field, field.get(null));
                    }
                }
            }
        }
    }

    @After
    public void resetApp() throws Exception {
        // A tray left over would still be laid out in the next test's windows.
        if (WidgetTrip.me != null) {
            WidgetTrip.me.onDestroy();
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Removes every root window still attached (activities, dialogs, the tray), so trayList
        // and widgetButton in the next test see only its own windows; true removes at once.
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name) != null) {
                windows.removeView(windows.getRootView(name), true);
            }
        }
        // The open connection is closed before the factory is dropped; otherwise it stays
        // connected to the server after the test.
        Field socket = WebSocketFactory.class.getDeclaredField("mWebSocketClient");
        socket.setAccessible(true);
        Object factory = staticField(WebSocketFactory.class, "ourInstance");
        if (factory != null && socket.get(factory) != null) {
            ((com.neovisionaries.ws.client.WebSocket) socket.get(factory)).disconnect();
        }
        // With these singletons null, the next getInstance builds a fresh one; a null EventBus
        // default makes getDefault create a new bus without the old subscribers.
        setStatic(WebSocketFactory.class, "ourInstance", null);
        setStatic(ErrorHandler.class, "instance", null);
        setStatic(CrosscutingService.class, "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        for (Map.Entry<Field, Object> entry : firstState.entrySet()) {
            Object value = entry.getValue();
            // The app mutates collections, maps and Chat in place, so the saved object may hold a
            // past test's contents; a fresh instance from the no-arg constructor goes back
            // instead. These types need a no-arg constructor reachable from here, or the reset
            // throws.
            if (value instanceof Collection || value instanceof Map || value instanceof Chat) {
                value = value.getClass().getDeclaredConstructor().newInstance();
            }
            entry.getKey().set(null, value);
        }
    }

    /** Idles the main looper until the condition holds: replies arrive on the socket's thread. */
    protected static void await(String what, BooleanSupplier condition) {
        // 15 s of wall time; with 20 ms sleeps that is at most about 750 rounds.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Runs tasks already posted without moving the clock, so callbacks posted from the
            // socket thread run before the condition is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure.
                throw new AssertionError(e);
            }
        }
        // fail throws, so a caller never goes on with the condition false.
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one and returns the intent it used. */
    protected static Intent awaitStarted(Activity activity, Class<?> started) {
        // A one-slot array, since the lambda may only capture effectively final locals.
        Intent[] intent = new Intent[1];
        await(started.getSimpleName() + " started", () -> {
            // Each call consumes an intent: those for other components, or with no component, are
            // dropped and lost to later checks.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getClassName().equals(started.getName()))) {
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            intent[0] = next;
            return next != null;
        });
        return intent[0];
    }

    /** Types the credentials into a new login screen and taps its sign-in button. */
    protected static ActivityController<LoginActivity> typeLogin(String user, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        typeLogin(login.get(), user, password);
        return login;
    }

    protected static void typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    protected static void awaitError(TextView field, String error) {
        await("error " + error, () -> error.equals(String.valueOf(field.getError())));
    }

    /** Logs in as the driver and opens the main screen that the login starts. */
    protected static ActivityController<MainActivity> loginToMain(String user, String password) {
        ActivityController<LoginActivity> login = typeLogin(user, password);
        Intent main = awaitStarted(login.get(), MainActivity.class);
        assertNotNull(main);
        // The login screen finished itself; Android then pauses and destroys it.
        login.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Builds and starts the service that the app started, from the intent it used. */
    protected static void startService(Class<? extends Service> type) {
        Intent intent;
        do {
            // Each call consumes a queued intent: services started ahead of the match are dropped;
            // the assertion fails if the queue runs out first.
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(type.getSimpleName() + " started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // Robolectric never runs a started service itself, so it is built here: flags 0, start id
        // 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** A GPS fix, one second after the last (the tracking service asks for one a second at most). */
    protected static void fix(double latitude, double longitude) {
        // Moves the paused main clock 1100 ms, past the one-per-second limit, and runs what falls
        // due, so fixes sent back to back are all taken.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Runs the listener callbacks the simulated fix posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map that the map section's fragment hands out. */
    protected static GoogleMap map(MainActivity main) {
        // Only works while the map section is shown; another section gives no child map and
        // throws.
        SupportMapFragment fragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                .getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // The callback may come later on the main looper, hence the wait.
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        await("map ready", () -> map[0] != null);
        return map[0];
    }

    /**
     * Logs JPEREZ in and builds the services the main screen started: the tracking service (with
     * location permission granted) and the tray of trip offers. Returns the main screen.
     */
    protected static ActivityController<MainActivity> openTray() {
        // Granted before login so the tracking service finds the permission when it is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> main = loginToMain("JPEREZ", "clave123");
        startService(GPSTrackService.class);
        startService(WidgetTrip.class);
        // The tray sets up its slide animation 30 ms after it is shown; the paused clock must pass it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /**
     * Opens the tray, sends the car's position (which brings the stand-in's offers), taps the row of tripId (1001..1005; 1006 waits behind 1005) and waits until it is the
     * current ASSIGNED trip; two more positions draw its route. Returns the main screen; the tray
     * and the tracking service keep running.
     */
    protected static ActivityController<MainActivity> acceptOffer(int tripId) {
        ActivityController<MainActivity> main = openTray();
        fix(LAT, LNG);
        await("the offer of trip " + tripId, () -> rowTripIds().contains(tripId));
        tapRow(tripId);
        await("trip " + tripId + " assigned", () -> Session.getCurrentTrip() != null
                && Session.getCurrentTrip().getId() == tripId && "ASSIGNED".equals(Session.getCurrentTrip().getState()));
        // Each fix moves the clock over a second first, so both count as new positions.
        fix(LAT + 0.001, LNG);
        fix(LAT + 0.002, LNG);
        return main;
    }

    /** The tray's offer list, found among the windows. */
    protected static ListView trayList() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            // The tray is the window holding content_container; its list is a direct child of that
            // root.
            if (window instanceof ViewGroup && window.findViewById(R.id.content_container) != null) {
                for (int i = 0; i < ((ViewGroup) window).getChildCount(); i++) {
                    if (((ViewGroup) window).getChildAt(i) instanceof ListView) {
                        return (ListView) ((ViewGroup) window).getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no tray");
    }

    /** Scrolls the tray to the row of tripId and taps its text. */
    protected static void tapRow(int tripId) {
        ListView list = trayList();
        int position = rowTripIds().indexOf(tripId);
        // Scrolls so the row is laid out; child indexes count from the first visible row, e.g.
        // position 7 with row 4 first visible is child 3.
        list.setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        rowText(list.getChildAt(position - list.getFirstVisiblePosition())).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<Integer> rowTripIds() {
        List<Integer> ids = new ArrayList<>();
        ListView list = trayList();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((ServiceTrip) list.getItemAtPosition(i)).getTrip().getId());
        }
        return ids;
    }

    protected static TextView rowText(View row) {
        // Follows the row layout: the first child group's first child is the text.
        return (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
    }

    // Static fields only, and only those declared by type itself, not inherited ones.
    protected static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
