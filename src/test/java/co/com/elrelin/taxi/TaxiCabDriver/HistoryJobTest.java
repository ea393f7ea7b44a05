/*
 * Drives the history screens end to end. Each test logs in, picks a menu item on MainActivity,
 * waits for the selected month tab's list to fill from the backend's replies, then checks the card
 * texts and the date range of the last request. Cards are read through the RecyclerView's view
 * holders, scrolling each position into view first, and expected times are built for the current
 * month with at(). One test binds the adapters directly, without an activity.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.AccountTransaction;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.HistoricalTrip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.SearchQuery;
import co.com.elrelin.taxi.TaxiCabDriver.history.TransactionAdapter;
import co.com.elrelin.taxi.TaxiCabDriver.history.TripValeAdapter;
import co.com.elrelin.taxi.TaxiCabDriver.history.ValeActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The trip, voucher and balance histories that the main screen's menu opens, each
 * with month tabs asking the backend for the selected month.
 */
public class HistoryJobTest extends JobTestBase {

    /**
     * Prefix of each request class name; lastRequest and the backend lookups append the rest.
     */
    private static final String DTO = "co.com.elrelin.taxi.dto.";

    @Test
    public void tripHistoryListsTheMonthsCashTrips() {
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        // Two trips are expected, newest first: day 10 cancelled by the client, then day 3
        // finished.
        assertEquals(Arrays.asList(at(10, "19:45") + " | AVENIDA 19 # 104-35\nCancelado por cliente",
                at(3, "08:20") + " | CALLE 85 # 15-20\nFinalizado"), openSection(main, R.id.action_trip_history, 2));
        // The opening tab index equals Calendar.MONTH, which counts from 0, so tab i stands for
        // month i.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), tabs(main).getCurrentTab());
        assertMonth(lastRequest("trip.DriverGetHistoricalTripRqst"), tabs(main).getCurrentTab());
    }

    @Test
    public void voucherHistoryCardOpensItsVoucher() {
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        assertEquals(Arrays.asList(at(15, "07:30") + " | CALLE 63 # 9-12\nCancelado por conductor",
                at(6, "14:10") + " | CARRERA 11 # 93-40\nFinalizado"), openSection(main, R.id.action_voucher_history, 2));
        // Same month check as the trip history, since both screens send the same request class.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), tabs(main).getCurrentTab());
        assertMonth(lastRequest("trip.DriverGetHistoricalTripRqst"), tabs(main).getCurrentTab());

        // Position 1 is the day-6 finished trip, whose voucher screen reads "Servicio 9002".
        card(main, 1).performClick();
        Intent intent = awaitStarted(main, ValeActivity.class);
        ValeActivity vale = Robolectric.buildActivity(ValeActivity.class, intent).setup().get();
        // The state label is filled only when the voucher reply arrives, so its text is awaited.
        await("the voucher", () -> text(vale, R.id.voucher_state).startsWith("Estado"));
        assertEquals("Servicio 9002", text(vale, R.id.vale_trip));
        // The totals are the two fees summed: 10 + 120 = 130 points and $1,000 + $12,000 =
        // $13,000.
        assertEquals(Arrays.asList("Estado: ACCEPTED", "Puntos: 130", "Valor: $13,000", "Aceptado por el cliente: Sí",
                "Pagado al conductor: No", "Tiempo de espera: 10 puntos, $1,000, 5 min\nTaxímetro: 120 puntos, $12,000, 0 min"),
                Arrays.asList(text(vale, R.id.voucher_state), text(vale, R.id.voucher_points), text(vale, R.id.voucher_price),
                        text(vale, R.id.voucher_accepted), text(vale, R.id.voucher_paid), text(vale, R.id.voucher_fees)));
    }

    @Test
    public void balanceHistoryListsTheMonthsTransactions() {
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        // The last field of each card is the colour of its state label as six hex digits, so
        // colour is checked along with the text.
        assertEquals(Arrays.asList(at(20, "16:30") + " | $30,000 | Pendiente | #AC1212",
                at(12, "09:05") + " | $13,000 | Pendiente | #3A3939", at(8, "18:40") + " | $50,000 | Aprobado | #AC1212",
                at(4, "10:15") + " | $9,500 | Aprobado | #3A3939"), openSection(main, R.id.action_balance_history, 4));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), tabs(main).getCurrentTab());
        assertMonth(lastRequest("accountmgr.DriverAccountTransactionInfoRqst"), tabs(main).getCurrentTab());
    }

    /** Another month's tab asks for that whole month of this year; the tab it replaced takes no more replies. */
    @Test
    public void anotherMonthsTabAsksForThatMonth() {
        // Adding 11 modulo 12 picks the previous month and wraps at January: month 0 gives 11.
        int other = (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12;
        MainActivity main = loginToMain("JPEREZ", "clave123").get();
        openSection(main, R.id.action_trip_history, 2);
        // Tab fragments are looked up by their index as tag, which finds the fragment of the tab
        // about to be left.
        Fragment replaced = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager()
                .findFragmentByTag(String.valueOf(tabs(main).getCurrentTab()));
        tabs(main).getTabWidget().getChildTabViewAt(other).performClick();
        // A second request shows that the click reached the other tab.
        await("the other month's request", () -> backend.received(DTO + "trip.DriverGetHistoricalTripRqst").size() == 2);
        assertMonth(lastRequest("trip.DriverGetHistoricalTripRqst"), other);
        assertFalse(EventBus.getDefault().isRegistered(replaced));
        // The other month's reply is empty, so the wait is for an adapter with zero items, not for
        // cards.
        await("the other month's empty list", () -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 0);
    }

    /** States that the cards don't show: other trip states and transaction states have no label; a trip without its query shows only the label. */
    @Test
    public void cardsOfOtherStatesShowNoLabel() {
        HistoricalTrip assigned = new HistoricalTrip();
        assigned.setState(TripState.ASSIGNED.name());
        assigned.setSearchQuery(new SearchQuery());
        assigned.getSearchQuery().setStreetAddress1("CALLE 1");
        HistoricalTrip done = new HistoricalTrip();
        done.setState(TripState.DONE.name());
        List<HistoricalTrip> trips = Arrays.asList(assigned, done);
        // ASSIGNED gets no label, so its address line is the street plus a newline. DONE, with no
        // search query, shows only "Finalizado".
        List<String> labels = Arrays.asList("CALLE 1\n", "Finalizado");
        assertEquals(labels, bind(new ContactAdapter(trips), R.id.pickup_address));
        // Both trip adapters must give the same texts for the same trips.
        assertEquals(labels, bind(new TripValeAdapter(trips, null), R.id.pickup_address));

        AccountTransaction rejected = new AccountTransaction();
        rejected.setState("REJECTED");
        rejected.setType("WITHDRAW");
        // A REJECTED withdrawal shows an empty state text.
        assertEquals(Collections.singletonList(""), bind(new TransactionAdapter(Collections.singletonList(rejected)), R.id.state));
    }

    /**
     * Picks the menu item and waits for the section's list to hold the given number of cards; returns their
     * texts, a transaction's with its colour.
     */
    private static List<String> openSection(MainActivity main, int menuId, int count) {
        // The shadow's clickMenuItem passes this id to the activity's options-item handling.
        Shadows.shadowOf(main).clickMenuItem(menuId);
        await(count + " cards", () -> list(main) != null && list(main).getAdapter() != null
                && list(main).getAdapter().getItemCount() == count);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Only laid-out rows have view holders, so each position is scrolled to and awaited
            // before it is read.
            list(main).scrollToPosition(i);
            int position = i;
            await("card " + i, () -> list(main).findViewHolderForAdapterPosition(position) != null);
            StringBuilder card = new StringBuilder();
            // Trip cards and transaction cards use different ids. Ids missing from a layout come
            // back null and are skipped, so one loop serves both kinds.
            for (int id : new int[] {R.id.pickup_time, R.id.pickup_address, R.id.transaction_time, R.id.balance, R.id.state}) {
                TextView text = card(main, i).findViewById(id);
                if (text != null) {
                    card.append(card.length() > 0 ? " | " : "").append(text.getText().toString().trim());
                }
            }
            if (card(main, i).findViewById(R.id.state) != null) {
                int colour = ((TextView) card(main, i).findViewById(R.id.state)).getCurrentTextColor();
                // Masking with 0xFFFFFF drops the alpha byte, so an opaque 0xFFAC1212 prints as
                // #AC1212.
                card.append(String.format(" | #%06X", colour & 0xFFFFFF));
            }
            texts.add(card.toString());
        }
        return texts;
    }

    private static void assertMonth(JsonObject request, int month) {
        // Request times are epoch milliseconds, read back in the default time zone.
        Calendar init = Calendar.getInstance();
        init.setTimeInMillis(request.get("initDateTime").getAsLong());
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(request.get("endDateTime").getAsLong());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The range must span this year's month from day 1 to its last day; getActualMaximum gives
        // that month's length, from 28 to 31.
        assertEquals(Arrays.asList(year, month, 1, year, month, init.getActualMaximum(Calendar.DAY_OF_MONTH)),
                Arrays.asList(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH),
                        end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH)));
        // It must also cover the whole day at both ends.
        assertEquals("00:00:00-23:59:59", String.format("%02d:%02d:%02d-%02d:%02d:%02d", init.get(Calendar.HOUR_OF_DAY),
                init.get(Calendar.MINUTE), init.get(Calendar.SECOND), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE),
                end.get(Calendar.SECOND)));
    }

    private static JsonObject lastRequest(String className) {
        List<JsonObject> requests = backend.received(DTO + className);
        // Takes the newest request of that class; with none received, get throws.
        return requests.get(requests.size() - 1);
    }

    /** Binds every item of the adapter to a new card and returns the text of the given view of each. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> bind(RecyclerView.Adapter adapter, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is made for every item, so nothing carries over from one binding to
            // the next.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent(), 0);
            adapter.onBindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static FrameLayout parent() {
        // Wrapped in the app theme so inflated cards can resolve theme attributes.
        return new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    private static View card(MainActivity main, int position) {
        // Null until the position is laid out; openSection waits for that first.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static FragmentTabHost tabs(MainActivity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.cardList);
    }

    private static String text(ValeActivity vale, int id) {
        return ((TextView) vale.findViewById(id)).getText().toString();
    }

    /** The card time of the stand-in's data: that day of this month at that time. */
    private static String at(int day, String time) {
        // Gives the ISO date of that day in the current month, then the time with ":00" seconds,
        // matching how cards show times.
        return LocalDate.now().withDayOfMonth(day) + " " + time + ":00";
    }
}
