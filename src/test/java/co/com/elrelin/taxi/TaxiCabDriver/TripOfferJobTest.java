/*
 * Covers the offer tray: the inherited openTray starts the tray, a GPS fix makes the backend's
 * waiting trips arrive as offers, and assertions read the tray's ListView, CrosscutingService's
 * row list and Session. Offers sharing a shortened address become one row, with the rest queued in
 * that row's multi-operator map; removing the shown row promotes the next one queued. sleep waits
 * in wall-clock time while idling the main looper, and offer posts built events straight onto the
 * EventBus.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import co.com.elrelin.taxi.TaxiCabDriver.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.CrosscutingService;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.ServiceTrip;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.WidgetTrip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.DriverTripOfferEvt;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Trip offers in the floating tray (WidgetTrip) over the map, and accepting one with
 * a tap. Robolectric starts no service by itself: the tray and the tracking service are built from
 * the intents MainActivity started. java.util.Date, which the tray's expiry and tap debounce read,
 * follows the real clock here, so those rules are waited for in real time.
 */
public class TripOfferJobTest extends JobTestBase {

    /**
     * Counted in receivedClassNames to tell which taps reached the server.
     */
    private static final String ACCEPT = "co.com.elrelin.taxi.dto.trip.DriverAcceptTripRqst";

    @Test
    public void offersOfTheStandInAreListedSpokenAndGroupedInTheTray() throws Exception {
        openTray();
        ViewGroup tray = (ViewGroup) trayList().getParent();
        int openHeight = tray.getLayoutParams().height;
        // A drag with no horizontal movement collapses the tray to a third of its open height, by
        // integer division: 900 pixels would become 300.
        drag(tray.findViewById(R.id.content_container), 0);
        assertEquals(openHeight / 3, tray.getLayoutParams().height);

        fix(LAT, LNG);
        await("the offers", () -> trayList().getCount() == 5);
        // New offers reopen the tray to its full height.
        assertEquals(openHeight, tray.getLayoutParams().height);
        // 1006 has 1005's address: it waits behind it, under one row.
        assertEquals(Arrays.asList(1005, 1004, 1003, 1002, 1001), rowTripIds());
        // The first row, 1005, holds 1006 in its group.
        assertEquals(Collections.singleton(1006), CrosscutingService.getInstance().getDataList().get(0).getMultiOperatorTripId().keySet());
        // Six phrases for five rows: the grouped offer is spoken too, and the voucher trip gets an
        // extra phrase.
        assertEquals(Arrays.asList("quinta camacho", "chico norte Servicio con vale", "ciudad salitre", "galerias", "la macarena", "la macarena"),
                Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());

        // The offers wake the screen for 10 s and lift the keyguard; the stopped tray locks the phone again and stops its expiry timer.
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wake.isHeld());
        // Eleven seconds of looper time passes the wake lock's ten-second hold.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(wake.isHeld());
        KeyguardManager keyguards = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(keyguards.newKeyguardLock("test"));
        assertFalse(keyguard.isEnabled());
        // The tray's private timer is read by reflection from the running tray instance.
        Field timer = WidgetTrip.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer expiry = (Timer) timer.get(WidgetTrip.me);
        WidgetTrip.me.onDestroy();
        assertTrue(keyguard.isEnabled());
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which proves
        // onDestroy cancelled it.
        assertThrows(IllegalStateException.class, () -> expiry.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void aTappedOfferBecomesTheAssignedTripOnTheMap() {
        ActivityController<MainActivity> main = acceptOffer(1005);

        assertEquals("ASSIGNED", Session.getCurrentTrip().getState());
        assertEquals("ASSIGNED", backend.trip(1005).get("state").getAsString());
        // The backend records the accepted trip against the logged-in driver's id.
        assertEquals(101, backend.trip(1005).get("driverId").getAsInt());
        Intent front = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings the running MainActivity forward rather than
        // stacking a new one.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        View panel = main.get().findViewById(R.id.frame_state);
        assertEquals("Paula Herrera", text(panel, R.id.fullName));
        assertEquals("CARRERA 7 # 32-16", text(panel, R.id.streetAddress1));
        assertEquals("SANTA FE-LA MACARENA", text(panel, R.id.zoneVsNeighbourhood));
        // The tip is shown with a thousands separator.
        assertEquals("Propina: $1,000", text(panel, R.id.tip));
        LatLng pickup = new LatLng(4.6158, -74.0686);
        Marker marker = null;
        for (Marker m : map(main.get()).getMarkers()) {
            // The pickup marker is found by its icon; the loop keeps the last match, and none
            // found leaves null, failing below.
            if (m.getIcon() != null && m.getIcon().getResourceId() == R.drawable.user_marker) {
                marker = m;
            }
        }
        assertEquals(pickup, marker.getPosition());
        assertTrue(marker.isVisible());
        List<Polyline> route = map(main.get()).getPolylines();
        assertEquals(pickup, route.get(route.size() - 1).getPoints().get(1));
        // After a pause the route is drawn again, once.
        main.pause().resume();
        // A slightly moved fix after resume redraws the route; one polyline means the old route
        // did not remain.
        fix(LAT + 0.003, LNG);
        assertEquals(1, map(main.get()).getPolylines().size());

        // Five minutes on the main looper's clock turn the panel's title to the late text.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Atrasado", text(panel, R.id.tittle));
    }

    @Test
    public void aRefusedTripFallsBackToItsGroupOrTheToastAndTapsWithinTwoSecondsAreIgnored() {
        openTray();
        fix(LAT, LNG);
        await("the offers", () -> trayList().getCount() == 5);
        // 1004 is cancelled at the backend before the tap, so the accept is refused; with no
        // grouped trip behind it, the toast shows.
        backend.cancelTripAsClient(1004);
        tapRow(1004);
        await("the unavailable toast", () -> RuntimeEnvironment.getApplication().getString(R.string.trip_unavailable)
                .equals(ShadowToast.getTextOfLatestToast()));

        tapRow(1005);
        sleep(300);
        // The tap on 1005 came within two seconds of the one on 1004 and sent nothing, so one
        // accept is recorded.
        assertEquals(1, Collections.frequency(backend.receivedClassNames(), ACCEPT));
        assertEquals(1005, (int) rowTripIds().get(0));

        // Waits until 100 ms past the two-second window after the last accept; a negative time
        // skips the wait.
        sleep(CrosscutingService.getInstance().getLastSendTrip() + 2100 - System.currentTimeMillis());
        backend.cancelTripAsClient(1005);
        tapRow(1005);
        await("the grouped trip assigned", () -> Session.getCurrentTrip() != null);
        assertEquals(1006, Session.getCurrentTrip().getId());
        assertEquals("ASSIGNED", backend.trip(1006).get("state").getAsString());
        // Three accepts: 1004, then 1005 refused, then 1006 taken from 1005's group.
        assertEquals(3, Collections.frequency(backend.receivedClassNames(), ACCEPT));
    }

    @Test
    public void offersExpireAfterTenToFourteenSecondsAndRejectedTripsStayHidden() {
        openTray();
        // Rejected trips are marked before the offers arrive, so 1003 is never listed and 1006 is
        // not grouped under 1005.
        Session.getRejectedTripMaps().put(1003, 0L);
        Session.getRejectedTripMaps().put(1006, 0L);
        fix(LAT, LNG);
        await("the offers", () -> trayList().getCount() == 4);
        assertEquals(Arrays.asList(1005, 1004, 1002, 1001), rowTripIds());
        assertTrue(CrosscutingService.getInstance().getDataList().get(0).getMultiOperatorTripId().isEmpty());
        // The tray rewrites each rejection's time with a later one when a hidden trip is offered
        // again.
        assertTrue(Session.getRejectedTripMaps().get(1003) > 0 && Session.getRejectedTripMaps().get(1006) > 0);
        assertFalse(Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("ciudad salitre"));

        long last = 0;
        for (ServiceTrip offer : CrosscutingService.getInstance().getDataList()) {
            // Expiry is measured from the newest offer's creation time.
            last = Math.max(last, offer.getCreationDate().getTime());
        }
        sleep(last + 9500 - System.currentTimeMillis());
        // At 9.5 seconds no offer is yet old enough to expire.
        assertEquals(4, trayList().getCount());
        // The tray looks every 4 s: each look takes every offer then 10 s old, none stays past 14 s.
        while (trayList().getCount() > 0) {
            // Fifteen seconds bounds the loop: fourteen seconds at most plus the polling margin.
            assertTrue(System.currentTimeMillis() - last < 15000);
            List<Integer> expired = new ArrayList<>();
            for (ServiceTrip offer : CrosscutingService.getInstance().getDataList()) {
                // Offers already ten seconds old before the 20 ms wait must all be gone if the row
                // count drops during it.
                if (System.currentTimeMillis() - offer.getCreationDate().getTime() >= 10000) {
                    expired.add(offer.getTrip().getId());
                }
            }
            int shown = trayList().getCount();
            sleep(20);
            if (trayList().getCount() < shown) {
                // retainAll keeps only expired offers still shown; any left means one outlived its
                // expiry check.
                expired.retainAll(rowTripIds());
                assertEquals(Collections.emptyList(), expired);
            }
        }
    }

    @Test
    public void aRowShowsTheShortenedAddressTheZoneAndTheTipOrVoucher() throws Exception {
        openTray();
        // Rows come out in the reverse of posting order, newest first.
        offer(11, "CALLE 72 # 10-34 Apto 5", "CASH", 2500, "QUINTA CAMACHO", "CHAPINERO");
        offer(12, "AV BOYACA-CALLE 80", "VOUCHER", 0, "", "ENGATIVA");
        offer(13, "TRANSVERSAL SUR", "CASH", 0, "", "");
        offer(14, "PARQUE", "CASH", 0, "CHAPINERO", "");
        ListView list = trayList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh.
            rows.add(rowText(list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // Examples: "CALLE 72 # 10-34 Apto 5" is cut to "CALLE 72 # 10-"; the neighbourhood is
        // preferred to the zone; a cash tip of 2500 adds "Propina: $2,500"; a voucher adds the
        // voucher note; cash with no tip adds nothing.
        assertEquals(Arrays.asList("PARQUE\nCHAPINERO", "TRANSVERSA\n", "AV BOYACA\nENGATIVA\n SERVICIO CON VALE",
                "CALLE 72 # 10-\nQUINTA CAMACHO\nPropina: $2,500"), rows);
    }

    @Test
    public void removingTheShownOfferOfAnAddressPromotesTheNextOne() throws Exception {
        openTray();
        // All four addresses share "CALLE 72 # 10-", so 21, posted first, is shown and 22 to 24
        // queue behind it.
        offer(21, "CALLE 72 # 10-34", "CASH", 0, "A", "");
        offer(22, "CALLE 72 # 10-99", "CASH", 0, "B", "");
        offer(23, "CALLE 72 # 10-11 SUR", "CASH", 0, "C", "");
        offer(24, "CALLE 72 # 10-", "CASH", 0, "D", "");
        offer(30, "PARQUE", "CASH", 0, "E", "");
        CrosscutingService widget = CrosscutingService.getInstance();
        assertEquals(Arrays.asList(30, 21), rowTripIds());

        // Removing a queued offer leaves the rows unchanged; the group keeps 22 then 24 in posting
        // order.
        widget.removeElement(queued(widget, 23));
        assertEquals(Arrays.asList(30, 21), rowTripIds());
        assertEquals(Arrays.asList(22, 24), new ArrayList<>(row(widget, 21).getMultiOperatorTripId().keySet()));

        widget.removeElement(row(widget, 21));
        // The promoted offer takes the place of the removed row, at the top, and inherits the rest
        // of the group.
        assertEquals(Arrays.asList(22, 30), rowTripIds());
        assertEquals(Collections.singleton(24), row(widget, 22).getMultiOperatorTripId().keySet());

        widget.removeElement(row(widget, 22));
        assertEquals(Arrays.asList(24, 30), rowTripIds());
        widget.removeElement(row(widget, 24));
        assertEquals(Collections.singletonList(30), rowTripIds());
        // The address key goes once its last offer is removed.
        assertFalse(widget.getSortAddressVsServiceTrip().containsKey("CALLE 72 # 10-"));
    }

    /** Drags the tray horizontally by dx from its middle. */
    private static void drag(View container, int dx) {
        // Down and up events 10 ms apart at the same height; idling lets the resulting layout
        // change apply.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** An offer as the socket would deliver it: a stand-in waiting trip with these values. */
    private static void offer(int id, String address, String payment, int tip, String neighbourhood, String zone) throws Exception {
        // Starts from trip 1001's JSON and overwrites its id, area names and the search query's
        // address, payment type and tip.
        JsonObject trip = backend.trip(1001);
        trip.addProperty("id", id);
        trip.addProperty("gpNeighbourhoodName", neighbourhood);
        trip.addProperty("gpZoneSName", zone);
        trip.getAsJsonObject("searchQuery").addProperty("streetAddress1", address);
        trip.getAsJsonObject("searchQuery").addProperty("paymentType", payment);
        trip.getAsJsonObject("searchQuery").addProperty("driverTip", tip);
        JsonObject evt = new JsonObject();
        evt.addProperty("msgVer", 1);
        evt.add("trip", trip);
        // The event is decoded by the same translator the app uses, so the tray receives a real
        // DriverTripOfferEvt.
        EventBus.getDefault().post(new WebSocketEvents.driverTripOffer((DriverTripOfferEvt) JsonWebSocketTranslator
                .decodeJson("co.com.elrelin.taxi.dto.trip.DriverTripOfferEvt", new JSONObject(evt.toString()))));
    }

    /**
     * Searches the shown rows only; an absent id fails the test with that id.
     */
    private static ServiceTrip row(CrosscutingService widget, int tripId) {
        for (ServiceTrip row : widget.getDataList()) {
            if (row.getTrip().getId() == tripId) {
                return row;
            }
        }
        throw new AssertionError("no row " + tripId);
    }

    /**
     * Searches each row's group and returns the queued offer itself.
     */
    private static ServiceTrip queued(CrosscutingService widget, int tripId) {
        for (ServiceTrip row : widget.getDataList()) {
            if (row.getMultiOperatorTripId().containsKey(tripId)) {
                return row.getMultiOperatorTripId().get(tripId);
            }
        }
        throw new AssertionError("no queued " + tripId);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits in real time, idling the main looper. */
    private static void sleep(long millis) {
        // A zero or negative wait returns at once.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling on each pass lets work posted to the main looper run while real time passes.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a shortened wait.
                throw new AssertionError(e);
            }
        }
    }
}
