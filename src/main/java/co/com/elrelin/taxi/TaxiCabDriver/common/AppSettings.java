package co.com.elrelin.taxi.TaxiCabDriver.common;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WidgetTripEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.WidgetTrip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessage;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * The application: keeps the settings in the default shared preferences, owns the job queue of
 * outgoing web socket messages, and handles the application-wide events (widget start/stop,
 * predefined chat messages).
 */
public class AppSettings extends Application {

    /**
     * Set in onCreate; every static accessor needs it, so preferences cannot be read before
     * Application.onCreate.
     */
    private static AppSettings instance;
    private static JobManager jobManager;

    /**
     * These are the stored key names; renaming one makes the stored value unreachable.
     */
    private static final String KEY_CREATION_TRIP_TIME = "creation_trip_time";
    private static final String KEY_SERVICE_ID = "service_id";
    private static final String KEY_TRAFFIC = "traffic";
    private static final String KEY_TRIP_OPEN = "trip_open";
    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_SESSION = "user_session";
    /**
     * Despite its name, this key holds the password hash of the login message.
     */
    private static final String KEY_CURRENT_FIRST_STATUS = "current_first_status";
    private static final String KEY_AUTHENTICATED_SID = "authenticated_sid";
    private static final String KEY_AUTHENTICATED_USER_SESSION = "authenticated_user_session";
    private static final String KEY_DRIVER_STATE = "driver_state";
    private static final String KEY_WHATSAPP_CONTACT_NUMBER = "whatsapp_contact_number";
    private static final String KEY_WIDGET_COLOR = "widget_color";
    private static final String KEY_VEHICLE_PLATE = "vehicle_plate";
    private static final String KEY_AUTOSEND_WIFI_ONLY = "autosend_wifi_only";
    private static final String KEY_CREATE_CUSTOM_FILE = "create_custom_file";
    private static final String KEY_PREFIX_SERIAL = "prefix_serial_to_file_name";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before anything here can reach prefs().
        instance = this;

        // The chat shows message bodies by language; the server's messages carry "es", and "en"
        // is filled from it, so any other device language reads "en".
        Session.setCurrentLanguaje("es".equals(Locale.getDefault().getLanguage()) ? "es" : "en");

        // The job queue asks WifiNetworkUtil whether jobs that need the network can run.
        Configuration configuration = new Configuration.Builder(this)
                .networkUtil(new WifiNetworkUtil(this))
                .build();
        jobManager = new JobManager(this, configuration);

        // Registered for the whole life of the process and never unregistered.
        EventBus.getDefault().register(this);
    }

    public static JobManager GetJobManager() {
        return jobManager;
    }

    /**
     * True starts the trip widget service, false stops it.
     */
    @EventBusHook
    public void onEventMainThread(WidgetTripEvents.StartStopService event) {
        // Starting a running service only calls onStartCommand again, and stopping a stopped one
        // does nothing.
        Intent intent = new Intent(this, WidgetTrip.class);
        if (event.status) {
            startService(intent);
        } else {
            stopService(intent);
        }
    }

    /**
     * The driver picks from the messages of type DRIVER; the whole list is the lookup of the
     * messages shown in the chat, the driver's own and the client's.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.PredefinedMessagesEvent event) {
        // Both lists are replaced whole; the type is matched by the enum's name.
        List<PredefinedMessage> messages = event.obj.getMessages();
        List<PredefinedMessage> driverMessages = new ArrayList<>();
        for (PredefinedMessage message : messages) {
            if (PredefinedMessage.SenderType.DRIVER.name().equals(message.getType())) {
                driverMessages.add(message);
            }
        }
        // Even an empty list is not null, so MainActivity does not ask again during this session.
        Session.getChat().setPredefinedMessages(driverMessages);
        Session.getChat().setmPredefinedMessagesClient(messages);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    private static String readString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private static void writeString(String key, String value) {
        // apply() updates memory at once and writes to disk later, so an immediate read sees the
        // new value.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Epoch milliseconds when the current trip was accepted or last updated; null when unknown.
     */
    public static Long getCreationTriptime() {
        // getLong needs a default, so contains tells a stored 0 from a value never set, which
        // gives null.
        return prefs().contains(KEY_CREATION_TRIP_TIME) ? prefs().getLong(KEY_CREATION_TRIP_TIME, 0) : null;
    }

    public static void setCreationTriptime(long creationTriptime) {
        prefs().edit().putLong(KEY_CREATION_TRIP_TIME, creationTriptime).apply();
    }

    /**
     * Id of this app's live service as text; "" when none.
     */
    public static String getServiceId() {
        return readString(KEY_SERVICE_ID, "");
    }

    public static void setServiceId(String serviceId) {
        writeString(KEY_SERVICE_ID, serviceId);
    }

    /**
     * "AVAILABLE" shows the traffic layer on the map.
     */
    public static String getTraffic() {
        // With no stored value the traffic layer shows.
        return readString(KEY_TRAFFIC, "AVAILABLE");
    }

    /**
     * JSON of the current trip; "" when none.
     */
    public static String getTripOpen() {
        return readString(KEY_TRIP_OPEN, "");
    }

    public static void setTripOpen(String tripOpen) {
        writeString(KEY_TRIP_OPEN, tripOpen);
    }

    public static String getUserLogin() {
        // Null until a login is stored.
        return readString(KEY_USER_LOGIN, null);
    }

    public static void setUserLogin(String userLogin) {
        writeString(KEY_USER_LOGIN, userLogin);
    }

    public static void setUserPassword(String userPassword) {
        writeString(KEY_USER_PASSWORD, userPassword);
    }

    /**
     * The user text (e-mail or nickname, upper-cased) of the login message.
     */
    public static String getUserSession() {
        return readString(KEY_USER_SESSION, null);
    }

    public static void setUserSession(String userSession) {
        writeString(KEY_USER_SESSION, userSession);
    }

    /**
     * The password hash of the login message.
     */
    public static String getCurrentFirtsStatus() {
        return readString(KEY_CURRENT_FIRST_STATUS, null);
    }

    public static void setCurrentFirtsStatus(String currentFirtsStatus) {
        writeString(KEY_CURRENT_FIRST_STATUS, currentFirtsStatus);
    }

    public static void setAuthenticatedSID(String sid) {
        writeString(KEY_AUTHENTICATED_SID, sid);
    }

    public static void setAuthenticatedUserSession(String userSessionJson) {
        writeString(KEY_AUTHENTICATED_USER_SESSION, userSessionJson);
    }

    public static void setCurrentDriverState(DriverState driverState) {
        // Stored as the enum name, for example "BUSY".
        writeString(KEY_DRIVER_STATE, driverState.name());
    }

    public static String getWhatsAppContactNumber() {
        return readString(KEY_WHATSAPP_CONTACT_NUMBER, null);
    }

    public static void setWhatsAppContactNumber(String whatsAppContactNumber) {
        writeString(KEY_WHATSAPP_CONTACT_NUMBER, whatsAppContactNumber);
    }

    /**
     * "white" selects the white widget theme; anything else the dark one.
     */
    public static String getWidgetColor() {
        // With no stored value the dark theme is used.
        return readString(KEY_WIDGET_COLOR, "black");
    }

    public static void setVehiclePlate(String plate) {
        writeString(KEY_VEHICLE_PLATE, plate);
    }

    public static boolean shouldAutoSendOnWifiOnly() {
        // These three flags are off until set.
        return prefs().getBoolean(KEY_AUTOSEND_WIFI_ONLY, false);
    }

    public static boolean shouldCreateCustomFile() {
        return prefs().getBoolean(KEY_CREATE_CUSTOM_FILE, false);
    }

    public static boolean shouldPrefixSerialToFileName() {
        return prefs().getBoolean(KEY_PREFIX_SERIAL, false);
    }
}
