/*
 * Shows the driver's voucher trips in twelve month tabs and works just like the trip history,
 * except for the payment type it asks for and the adapter it uses. The outer fragment adds one tab
 * per month, centers the selected tab in a horizontal strip and writes the selected zero-based
 * month into a static field. Each tab page reads that field when its view is created and sends a
 * VOUCHER request for the whole month over the web socket. While its view exists the page listens
 * on the default EventBus and shows each HistoricalTrip reply through TripValeAdapter, whose cards
 * open ValeActivity.
 */
package co.com.elrelin.taxi.TaxiCabDriver.history;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.ClientGetHistoricalTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ContentFragmentVoucherHistory extends Fragment {
    /**
     * Zero-based selected month, shared with every PlaceholderFragment through being static. The
     * outer fragment writes it and each page reads it once, when it builds its request.
     */
    public static int month=0;
    /**
     * Assigned in onCreateView; the listener and the delayed runnable read it again.
     */
    private FragmentTabHost tabHost;
    /**
     * Read by the tab listener and the delayed runnable.
     */
    private HorizontalScrollView tabScroll;


    public ContentFragmentVoucherHistory() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Uses the same tab layout as the trip history, so the same ids are needed: tabScroll,
        // android.R.id.tabhost and android.R.id.tabcontent.
        View rootView = inflater.inflate(R.layout.content_fragment_history_trip, container, false);
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.tabScroll);
        tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // Tags "0" to "11" match the tab index and the Calendar month, and onTabChanged parses the
        // tag back into month. Every tab shows a PlaceholderFragment with no arguments.
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator(getString(R.string.JANUARY)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(getString(R.string.FEBRUARY)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator(getString(R.string.MARCH)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator(getString(R.string.APRIL)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator(getString(R.string.MAY)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("5").setIndicator(getString(R.string.JUNE)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("6").setIndicator(getString(R.string.JULY)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("7").setIndicator(getString(R.string.AGOUST)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("8").setIndicator(getString(R.string.SEPTEMBER)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("9").setIndicator(getString(R.string.OCTOBER)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("10").setIndicator(getString(R.string.NOVEMBER)), PlaceholderFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("11").setIndicator(getString(R.string.DECEMBER)), PlaceholderFragment.class, null);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                View currentTab = tabHost.getCurrentTabView();
                // Scroll offset that puts the tab in the middle of the strip. Example: tab at left
                // 300, width 120, strip width 480 gives 300 - 180 = 120.
                int scrollPos = currentTab.getLeft() - (tabScroll.getWidth() - currentTab.getWidth()) / 2;
                tabScroll.smoothScrollTo(scrollPos, 0);
                // Must be set before the newly shown page builds its request, since that page
                // reads only this field.
                month=Integer.parseInt(tabId);
            }
        });
        // Date.getMonth() is 0-based, which matches the tab index. month is set here too, since
        // tab 0 is already current and January fires no change.
        month = new Date().getMonth();
        // Selecting this tab also fires the listener for every month except January.
        tabHost.setCurrentTab(month);
        Handler scrolHandler = new Handler();
        // Runs the centering again once the views have had 500 ms to be laid out; before layout,
        // getLeft and getWidth return zero.
        scrolHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View currentTab = tabHost.getCurrentTabView();
                int scrollPos = currentTab.getLeft() - (tabScroll.getWidth() - currentTab.getWidth()) / 2;
                tabScroll.smoothScrollTo(scrollPos, 0);
            }
        }, 500);
        return rootView;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Assigned in onCreateView and used by the event handler, which only receives events while
         * the view exists.
         */
        private RecyclerView mListView;



        /**
         * Any HistoricalTrip event that comes while this tab's view exists replaces its list with
         * voucher cards.
         */
        @EventBusHook
        public void onEventMainThread(final WebSocketEvents.HistoricalTrip event) {


            // Each event builds a fresh TripValeAdapter, so the list shows only the trips of the
            // latest event. The activity is passed so that the card clicks can start ValeActivity.
            TripValeAdapter tripValeAdapter = new TripValeAdapter(event.obj.getHistoricalTrips(), getActivity());
            mListView.setAdapter(tripValeAdapter);
            mListView.scrollToPosition(100);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Guards against registering the same subscriber twice, which greenrobot EventBus does
            // not allow.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);

            }

            View rootView = inflater.inflate(R.layout.content_fragment_history_content, container, false);

            mListView = (RecyclerView) rootView.findViewById(R.id.cardList);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mListView.setHasFixedSize(true);

            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            mListView.setLayoutManager(llm);

            Calendar initDate = GregorianCalendar.getInstance();
            // Begins at the current date, so the range always falls in the current year. It then
            // moves to the first millisecond of the selected month. Example: month 11 gives 1
            // December 00:00:00.000 of this year, local time.
            initDate.set(Calendar.MONTH, month);
            initDate.set(Calendar.DAY_OF_MONTH, initDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            initDate.set(Calendar.HOUR_OF_DAY, 0);
            initDate.set(Calendar.MINUTE, 0);
            initDate.set(Calendar.SECOND, 0);
            initDate.set(Calendar.MILLISECOND, 0);
            Calendar endDate = GregorianCalendar.getInstance();
            endDate.set(Calendar.MONTH, month);
            // The last day is taken from initDate, which holds the selected month. Example: month
            // 3 (April) gives 30. The range ends at the last millisecond of it.
            endDate.set(Calendar.DAY_OF_MONTH, initDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            endDate.set(Calendar.MILLISECOND, 999);

            ClientGetHistoricalTripRqst clientGetHistoricalTripRqst = new ClientGetHistoricalTripRqst();
            // The range ends go out as epoch milliseconds.
            clientGetHistoricalTripRqst.setInitDateTime(initDate.getTime().getTime());
            clientGetHistoricalTripRqst.setMsgVer(1);
            clientGetHistoricalTripRqst.setPage(0);
            // Asks for page 0 with limit 12 and never for a later page.
            clientGetHistoricalTripRqst.setLimit(12);
            clientGetHistoricalTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverGetHistoricalTripRqst");
            // This payment type is the only difference from the trip history request.
            clientGetHistoricalTripRqst.getPaymentTypeList().add("VOUCHER");
            clientGetHistoricalTripRqst.setSid(Session.getCurrentUserData().getSessionId());
            clientGetHistoricalTripRqst.setEndDateTime(endDate.getTime().getTime());


            Gson gson = new Gson();
            // Serialized with Gson and sent as a text message. The list is filled only later, when
            // a HistoricalTrip event arrives at onEventMainThread.
            String json = gson.toJson(clientGetHistoricalTripRqst);
            System.out.println("se envia rqst");
            WebSocketHelper.getWebSocketFactory().sendMessage(json);

            return rootView;
        }


        @Override
        public void onDestroyView() {

            // Unregistering with the view stops events from reaching a tab that another tab
            // replaced.
            EventBus.getDefault().unregister(this);
            super.onDestroyView();
        }

    }
}
