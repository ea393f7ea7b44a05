/*
 * Runs trip scenarios on MainActivity against the shared backend: onMap logs in and sends a first
 * GPS fix, assigned has the backend give a waiting trip to the driver, then each test taps buttons
 * by id and waits until the backend's record for that trip reaches the expected state. The app and
 * main fields are set by onMap, which every test calls first; view, tap and onTripLabel all read
 * the activity it holds. Dialog helpers act on the latest shown dialog, and send idles the main
 * looper so that dialog's listener has run before the next step.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * On the map: driving a trip, cancelling it as the driver, and trips changed by
 * the server. Each trip reaches the driver as the stand-in's direct assignment, as a trip that the
 * server changes does.
 */
public class TripJobsTest extends JobTestBase {

    /**
     * Request class names as the backend records them in receivedClassNames; the tests count them
     * or compare their positions.
     */
    private static final String UPDATE = "co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst";
    private static final String CANCEL = "co.com.elrelin.taxi.dto.trip.DriverCancelTripRqst";

    /**
     * Both are set by onMap and read by the helpers below.
     */
    private Application app;
    private ActivityController<MainActivity> main;

    @Test
    public void driverTakesAVoucherTripFromPickupToTheEnd() {
        onMap();
        assigned(1002);
        // Before the arrival, navigation aims at one point; after boarding the same button aims at
        // the destination.
        tap(R.id.btn_navigation);
        assertNavigation("4.6776,-74.048");

        tap(R.id.btnOnTrip);
        // The first tap on btnOnTrip reports the arrival; the button's label then changes to the
        // ARRIVED text.
        awaitServer(1002, "ARRIVED");
        await("arrived button", () -> onTripLabel().equals(main.get().getString(R.string.ARRIVED)));
        // The second tap boards the passenger, which swaps in the panel with the finish button.
        tap(R.id.btnOnTrip);
        await("on board panel", () -> view(R.id.finishTripContent).isShown());
        assertEquals("ON_BOARD", serverState(1002));

        // A new fix after boarding makes the map show the destination: a visible marker on it and,
        // on the newest polyline, the destination as the second point.
        fix(4.66, -74.07);
        LatLng destination = new LatLng(4.7016, -74.1469);
        GoogleMap map = map(main.get());
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.isVisible() && m.getPosition().equals(destination)));
        List<Polyline> routes = map.getPolylines();
        assertEquals(destination, routes.get(routes.size() - 1).getPoints().get(1));
        tap(R.id.btn_navigation);
        assertNavigation("4.7016,-74.1469");

        // Under one point, or without a digit, the taximeter dialog asks again; the points are rounded and the standby time goes first.
        tap(R.id.btnFinishTrip);
        AlertDialog point = ShadowAlertDialog.getLatestAlertDialog();
        field(point, 0).setText(".");
        send(point);
        AlertDialog under = ShadowAlertDialog.getLatestAlertDialog();
        // "." has no digit, so a new dialog replaces the first one instead of sending anything.
        assertNotSame(point, under);
        field(under, 0).setText("0.4");
        // 0.4 is under one point and is refused the same way.
        send(under);
        AlertDialog fees = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(under, fees);
        // Fields are points, then a time, then observations: 119.5 points is sent as 120 and 4.6
        // as a time of 5.
        field(fees, 0).setText("119.5");
        field(fees, 1).setText("4.6");
        field(fees, 2).setText("Peaje");
        send(fees);
        awaitServer(1002, "DONE");
        // Idle means the state buttons are back and the finish panel is gone.
        await("idle", () -> view(R.id.stateButtonContent).isShown() && !view(R.id.finishTripContent).isShown());
        // The balance request must be recorded after the last state update; if it never came,
        // lastIndexOf gives -1 and the check fails.
        await("balance asked", () -> backend.receivedClassNames().lastIndexOf("co.com.elrelin.taxi.dto.accountmgr.DriverAccountInfoRqst")
                > backend.receivedClassNames().lastIndexOf(UPDATE));
        JsonObject voucher = backend.voucher(1002);
        JsonArray sent = voucher.getAsJsonArray("fees");
        assertEquals("STANDBY_TIME", sent.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(5, sent.get(0).getAsJsonObject().get("time").getAsInt());
        assertEquals("TAXIMETER", sent.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals(120, sent.get(1).getAsJsonObject().get("points").getAsInt());
        assertEquals("Peaje", voucher.get("observations").getAsString());
    }

    @Test
    public void driverCancelsATripWithAReasonFromWhereTheCarIs() {
        onMap();
        assigned(1001);
        openReasons();
        // Cancelling the reasons panel returns to the trip panel with the trip still current.
        tap(R.id.btnCancel);
        await("trip panel again", () -> view(R.id.assignedArivedContent).isShown());

        openReasons();
        tap(R.id.radioUserNotHere);
        tap(R.id.btnAccept);
        // Accepting with a reason selected ends the trip as cancelled by the driver, with that
        // reason stored as the cause.
        awaitServer(1001, "CANCELLED_DRIVER");
        JsonObject trip = backend.trip(1001);
        assertEquals("USER_IS_NOT_HERE", trip.get("cause").getAsString());
        // The cancel location is stored longitude first, then latitude, from the car's fix.
        assertEquals("[-74.06,4.65]", trip.getAsJsonObject("cancelLocation").get("coordinates").toString());
        // The trip is cleared from Session once the cancellation is done.
        await("idle", () -> Session.getCurrentTrip() == null && view(R.id.stateButtonContent).isShown());
    }

    @Test
    public void tripAssignedByTheServerStaysCurrentUntilItsClientCancelsIt() {
        onMap();
        assigned(1005);
        // The assignment brings MainActivity forward; its start request is read from the
        // application.
        Intent front = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue(backend.cancelTripAsClient(1005));
        // The null check is needed because no dialog may exist yet when polling starts.
        await("client's cancellation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "El cliente ha cancelado el servicio".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        await("idle", () -> view(R.id.stateButtonContent).isShown() && !view(R.id.assignedArivedContent).isShown());
    }

    @Test
    public void clientCodeIsTheLastTwoDigitsOfItsPhoneAndTheOperatorIsOnWhatsApp() {
        onMap();
        assigned(1004);
        arrive(1004);
        // For this trip, boarding asks for the client's code: "12" is refused and "21", the
        // phone's last two digits reversed back, is accepted.
        tap(R.id.btnOnTrip);
        MaterialDialog wrong = code("12");
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A refused code closes its dialog and shows a new one.
        assertNotSame(wrong, again);
        assertTrue(again.isShowing());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // The chat app is installed on the shadow package manager so the app finds it.
        Shadows.shadowOf(app.getPackageManager()).installPackage(whatsApp);
        AppSettings.setWhatsAppContactNumber("573001234567");
        // The neutral button opens a chat with the configured operator number through an smsto:
        // intent aimed at that package.
        again.getActionButton(DialogAction.NEUTRAL).performClick();
        Intent chat = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("smsto:573001234567", chat.getDataString());

        tap(R.id.btnOnTrip);
        code("21");
        awaitServer(1004, "ON_BOARD");
        // Exactly two updates were sent, ARRIVED and ON_BOARD, so the refused code sent none.
        assertEquals(2, Collections.frequency(backend.receivedClassNames(), UPDATE));
    }

    @Test
    public void anonymousTripSendsThePassengersNameAndPhone() {
        onMap();
        assigned(1003);
        arrive(1003);
        tap(R.id.btnOnTrip);
        // An anonymous trip asks at boarding for the passenger's name and phone in a two-field
        // dialog.
        AlertDialog passenger = ShadowAlertDialog.getLatestAlertDialog();
        field(passenger, 0).setText("Rosa Vargas");
        field(passenger, 1).setText("3012223344");
        send(passenger);
        awaitServer(1003, "ON_BOARD");
        // The typed values reach the server as passengerName and passengerContactNumber.
        assertEquals("Rosa Vargas", backend.trip(1003).get("passengerName").getAsString());
        assertEquals("3012223344", backend.trip(1003).get("passengerContactNumber").getAsString());
    }

    @Test
    public void cancellingWithoutAReasonSendsNothingAndARefusalIsShown() {
        onMap();
        assigned(1001);
        openReasons();
        // Accepting without a selected reason sends no cancellation request.
        tap(R.id.btnAccept);

        // The client cancels just as the driver confirms his own cancellation: the app sees the
        // push only when the main looper runs again, after the tap.
        tap(R.id.radioDrunkUser);
        // The backend cancels as the client before the app has seen it.
        assertTrue(backend.cancelTripAsClient(1001));
        tap(R.id.btnAccept);
        await("refusal", () -> main.get().getString(R.string.msg_trip_cancel_not_possible).equals(ShadowToast.getTextOfLatestToast()));
        // Only the second accept produced a cancel request, and the server kept the client's
        // cancellation.
        assertEquals(1, Collections.frequency(backend.receivedClassNames(), CANCEL));
        assertEquals("CANCELLED_CLIENT", serverState(1001));
    }

    /** Logs in, runs the services the main screen started and gives the car its first GPS fix. */
    private void onMap() {
        app = RuntimeEnvironment.getApplication();
        main = openTray();
        fix(LAT, LNG);
        // The wait ends only once the backend has stored a position for the logged-in nickname.
        await("position at the server", () -> backend.lastPosition("JPEREZ") != null);
    }

    /** The stand-in assigns the waiting request to the driver; waits for the map's trip panel. */
    private void assigned(int tripId) {
        assertTrue(backend.assignTrip(tripId, "JPEREZ"));
        // The trip must be current in Session, visible in its panel, and the panel's name view
        // must exist.
        await("trip panel", () -> Session.getCurrentTrip() != null && Session.getCurrentTrip().getId() == tripId
                && view(R.id.assignedArivedContent).isShown() && view(R.id.fullName) != null);
    }

    /**
     * One tap on btnOnTrip marks the arrival, both at the server and in Session.
     */
    private void arrive(int tripId) {
        tap(R.id.btnOnTrip);
        awaitServer(tripId, "ARRIVED");
        await("arrived", () -> "ARRIVED".equals(Session.getCurrentTrip().getState()));
    }

    private void openReasons() {
        tap(R.id.btnCancelTrip);
        // Both the reasons container and a reason button must exist before the test taps them.
        await("reasons", () -> view(R.id.cancelButtonContainer).isShown() && view(R.id.radioUserNotHere) != null);
    }

    /** Types the client's code into the code dialog and accepts it. */
    private static MaterialDialog code(String code) {
        // The dialog is returned so the caller can compare it with the one shown afterwards.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    private void assertNavigation(String target) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // navigation request in order.
        Intent navigation = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(navigation);
        assertEquals("google.navigation:q=" + target, navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    /** Taps the dialog's positive button; AlertDialog runs its listener from the main looper. */
    private static void send(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog's custom view holds its EditTexts as direct children, in the order the dialog
     * asks for them.
     */
    private static EditText field(AlertDialog dialog, int index) {
        return (EditText) ((ViewGroup) Shadows.shadowOf(dialog).getView()).getChildAt(index);
    }

    private void awaitServer(int tripId, String state) {
        await("trip " + tripId + " " + state + " at the server", () -> state.equals(serverState(tripId)));
    }

    private static String serverState(int tripId) {
        // Reads the state from the backend's JSON record of the trip.
        return backend.trip(tripId).get("state").getAsString();
    }

    private void tap(int id) {
        // A missing view fails with its id instead of a NullPointerException.
        assertFalse("no view " + id, view(id) == null);
        view(id).performClick();
    }

    private String onTripLabel() {
        return ((Button) view(R.id.btnOnTrip)).getText().toString();
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }
}
