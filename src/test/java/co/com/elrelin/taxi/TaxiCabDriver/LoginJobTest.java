package co.com.elrelin.taxi.TaxiCabDriver;

import android.text.InputType;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverFindOpenTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A driver logs in from the launcher screen, and the rules the login rests on.
 */
public class LoginJobTest extends JobTestBase {

    /**
     * Package prefix of the server-side class names; a message's className is this plus a type
     * such as "trip.DriverAcceptTripRqst".
     */
    private static final String DTO = "co.com.elrelin.taxi.dto.";

    @Test
    public void driverWithOneVehicleLogsInAndReachesTheMainScreen() {
        // The live service the login created must be AVAILABLE and bound to JPEREZ's only vehicle,
        // 501.
        awaitStarted(typeLogin("JPEREZ", "clave123").get(), MainActivity.class);
        assertEquals("AVAILABLE", backend.liveService("JPEREZ").get("state").getAsString());
        assertEquals(501, backend.liveService("JPEREZ").getAsJsonObject("vehicle").get("id").getAsInt());
        assertEquals("JPEREZ", AppSettings.getUserLogin());
    }

    @Test
    public void rejectedLoginsShowTheirErrorOnTheForm() {
        // "abc" is rejected on the form itself, so its error can be read at once without await.
        LoginActivity login = typeLogin("JPEREZ", "abc").get();
        EditText user = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        // hidePassword and showPassword only switch the input type between a visible and a masked
        // password; the text stays.
        login.findViewById(R.id.hidePassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.showPassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        // An empty user is also caught locally, with the required-field error on the user field.
        typeLogin(login, "", "clave123");
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(user.getError()));

        typeLogin(login, "JPEREZ", "clave999");
        awaitError(password, login.getString(R.string.error_incorrect_password));
        assertEquals(Collections.singletonList(DTO + "auth.UserAuthenticationRqst"), backend.receivedClassNames());
        // An unknown user and another account each map to their own summary string shown on the
        // password field.
        typeLogin(login, "NADIE", "clave123");
        awaitError(password, login.getString(R.string.err_summary_2001));
        typeLogin(login, "lruiz@correo.example", "clave789");
        awaitError(password, login.getString(R.string.err_summary_2002));
    }

    @Test
    public void severalVehiclesListTheActiveOnesAndNoneIsAnError() {
        // MGOMEZ has several vehicles, so a dialog lists the active plates (only TGU572); picking
        // item 0 binds vehicle 502.
        ActivityController<LoginActivity> login = typeLogin("MGOMEZ", "clave456");
        await("the vehicle list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog list = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("seleccione un vehículo", String.valueOf(list.getTitle()));
        assertArrayEquals(new CharSequence[] {"TGU572"}, list.getItems());
        list.clickOnItem(0);
        awaitStarted(login.get(), MainActivity.class);
        assertEquals(502, backend.liveService("MGOMEZ").getAsJsonObject("vehicle").get("id").getAsInt());
        // The first login is finished before CSOTO logs in on a new screen.
        login.pause().stop().destroy();

        LoginActivity none = typeLogin("CSOTO", "clave000").get();
        awaitError(none.findViewById(R.id.password), none.getString(R.string.err_driver_whitout_vehicles));
        assertEquals(0, backend.liveService("CSOTO").get("id").getAsInt());
    }

    @Test
    public void openTripOfTheSameServiceIsRestoredAndOfAnotherServiceEnded() throws Exception {
        // A reply without a trip, as when none is open, reads as trip 0.
        assertEquals(0, ((DriverFindOpenTripResp) JsonWebSocketTranslator.decodeJson(DTO + "trip.DriverFindOpenTripResp",
                new JSONObject("{\"code\":0}"))).getTrip().getId());
        // null means there is no earlier login to tear down.
        ActivityController<LoginActivity> login = loginAgain(null);
        acceptTrip(1001);
        updateTrip(1001, "ARRIVED");
        // After the restart the login restores trip 1001 from the server with its ARRIVED state
        // and client.
        login = loginAgain(login);
        await("the trip restored", () -> Session.getCurrentTrip() != null);
        assertEquals(1001, Session.getCurrentTrip().getId());
        assertEquals("ARRIVED", Session.getCurrentTrip().getState());
        assertEquals("Andrea Castro", Session.getCurrentTrip().getClient().getFullName());
        assertEquals("ARRIVED", backend.trip(1001).get("state").getAsString());

        updateTrip(1001, "ON_BOARD");
        // A new live service now holds the driver, so the ON_BOARD trip of the old one is finished
        // as DONE at the next login.
        newLiveService();
        login = loginAgain(login);
        await("the trip of the old service finished", () -> backend.trip(1001).get("state").getAsString().equals("DONE"));

        // An ASSIGNED trip of an older service is instead cancelled by the driver with cause
        // DIFFERENT_TRIP_SERVICE.
        acceptTrip(1002);
        newLiveService();
        loginAgain(login);
        await("the trip of the old service cancelled", () -> backend.trip(1002).get("state").getAsString().equals("CANCELLED_DRIVER"));
        assertEquals("DIFFERENT_TRIP_SERVICE", backend.trip(1002).get("cause").getAsString());
    }

    @Test
    public void aTripWithoutItsNeighbourhoodNameTakesTheShortName() throws Exception {
        // Without gpNeighbourhoodName the short name is used; with both, the full name wins.
        assertEquals("CHICO", trip("{\"gpNeighbourhoodSName\":\"CHICO\"}").getGpNeighbourhoodName());
        assertEquals("CHICO NORTE", trip("{\"gpNeighbourhoodName\":\"CHICO NORTE\",\"gpNeighbourhoodSName\":\"CHICO\"}").getGpNeighbourhoodName());
    }

    /**
     * Decodes the JSON as the server class persistent.Trip.
     */
    private static Trip trip(String json) throws Exception {
        return (Trip) JsonWebSocketTranslator.decodeJson(DTO + "persistent.Trip", new JSONObject(json));
    }

    /** Logs in as JPEREZ; after an earlier login the driver first leaves the app (its memory goes, its settings stay). */
    private static ActivityController<LoginActivity> loginAgain(ActivityController<LoginActivity> previous) throws Exception {
        // Destroying the screen and clearing currentTrip stands for the process ending;
        // AppSettings is left as it was.
        if (previous != null) {
            previous.pause().stop().destroy();
            setStatic(Session.class, "currentTrip", null);
        }
        ActivityController<LoginActivity> login = typeLogin("JPEREZ", "clave123");
        awaitStarted(login.get(), MainActivity.class);
        return login;
    }

    /** The driver's trip as the app keeps it once an accept is conceded (the trip tray's part). */
    private static void acceptTrip(int tripId) throws Exception {
        send("trip.DriverAcceptTripRqst", new JSONObject().put("tripId", tripId));
        await("trip " + tripId + " assigned", () -> backend.trip(tripId).get("state").getAsString().equals("ASSIGNED"));
        Session.setCurrentTrip(trip(backend.trip(tripId).toString()));
    }

    private static void updateTrip(int tripId, String state) throws Exception {
        send("trip.DriverUpdateStateTripRqst", new JSONObject().put("tripId", tripId).put("state", state));
        await("trip " + tripId + " " + state, () -> backend.trip(tripId).get("state").getAsString().equals(state));
    }

    /** The server now holds another live service of the driver than the one of its trip. */
    private static void newLiveService() throws Exception {
        // The old id is kept so the wait can tell when the forced create has replaced it.
        long old = backend.liveService("JPEREZ").get("id").getAsLong();
        send("tracking.DriverCreateLiveServiceRqst", new JSONObject().put("vehicleId", 501).put("force", true));
        await("a new live service", () -> backend.liveService("JPEREZ").get("id").getAsLong() != old);
    }

    private static void send(String type, JSONObject rq) throws Exception {
        // className, msgVer 1 and the current session id are added to each request before it is
        // sent.
        rq.put("className", DTO + type).put("msgVer", 1).put("sid", Session.getCurrentUserData().getSessionId());
        WebSocketHelper.getWebSocketFactory().sendMessage(rq.toString());
    }
}
