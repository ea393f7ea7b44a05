/*
 * Shows a driver's account transactions month by month, using a scrollable strip of twelve month
 * tabs that are each backed by the same page class. The outer fragment keeps the selected month in
 * the static field month, which the tab listener writes and which starts at the current date; each
 * page reads it when its view is built. A page sends a request over the web socket as JSON, for
 * the range from the month's first to its last millisecond, and fills its list when a
 * HistoricalTransaction event is posted on the main thread. Pages register with EventBus when
 * their view is created and unregister when it is destroyed.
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
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverAccountTransactionInfoRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Hosts the month tabs and keeps the selected one scrolled to the centre of the strip.
 */
public class ContentFragmentBalanceHistory extends Fragment {

    private FragmentTabHost tabHost;
    private HorizontalScrollView tabScroll;

    /**
     * Zero-based month index, 0 to 11, which matches the tab tags and Calendar.MONTH and is shared
     * by the outer fragment and every page.
     */
    public static int month = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.content_fragment_history_trip, container, false);

        tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.tabScroll);
        // Must run before addTab, and uses the child fragment manager so that pages are nested
        // inside this fragment.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // Tags "0" to "11" are parsed back into month by the listener. All tabs use the same page
        // class with null arguments, so pages differ only in the value of month when their view is
        // built.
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
                View tabView = tabHost.getCurrentTabView();
                // Centres the tab in the strip. For example, a tab with left 600 and width 100 in
                // a 400-wide scroll view gives 600 - (400 - 100) / 2 = 450.
                int scrollPos = tabView.getLeft() - (tabScroll.getWidth() - tabView.getWidth()) / 2;
                tabScroll.smoothScrollTo(scrollPos, 0);
                // Only runs on a real change, so January, already tab 0, sets month below.
                month = Integer.parseInt(tabId);
            }
        });
        // Date.getMonth is zero-based like the tags, so the current month maps straight to its
        // tab. It is set before setCurrentTab so that the first page's request uses it.
        month = new Date().getMonth();
        tabHost.setCurrentTab(month);

        // Repeats the centring after 500 ms, because during onCreateView the tab views may not be
        // laid out yet, and their widths and offsets can still be zero.
        Handler scrolHandler = new Handler();
        scrolHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View tabView = tabHost.getCurrentTabView();
                int scrollPos = tabView.getLeft() - (tabScroll.getWidth() - tabView.getWidth()) / 2;
                tabScroll.smoothScrollTo(scrollPos, 0);
            }
        }, 500);

        return rootView;
    }

    /**
     * Lists the account transactions of the selected month.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Replaced on every onCreateView, so events always fill the list of the latest view.
         */
        private RecyclerView mListView;

        /**
         * The page whose view exists handles every HistoricalTransaction event.
         */
        @EventBusHook
        public void onEventMainThread(WebSocketEvents.HistoricalTransaction event) {
            // Builds a new adapter for each event, so a later event replaces the rows instead of
            // adding to them.
            TransactionAdapter transactionAdapter = new TransactionAdapter(event.obj.getResultList());
            mListView.setAdapter(transactionAdapter);
            mListView.scrollToPosition(100);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // A page can get a new view after onDestroyView when its tab is shown again, and
            // EventBus throws if one object is registered twice, so registration is checked first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            View rootView = inflater.inflate(R.layout.content_fragment_history_content, container, false);
            mListView = (RecyclerView) rootView.findViewById(R.id.cardList);
            mListView.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            mListView.setLayoutManager(llm);

            // Range covers the chosen month of the current year, from the first day at 00:00:00.000
            // to the last day at 23:59:59.999.
            Calendar initDate = GregorianCalendar.getInstance();
            // The month is read once here, so changing tabs afterwards does not alter this page's
            // range.
            initDate.set(Calendar.MONTH, month);
            initDate.set(Calendar.DAY_OF_MONTH, initDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            initDate.set(Calendar.HOUR_OF_DAY, 0);
            initDate.set(Calendar.MINUTE, 0);
            initDate.set(Calendar.SECOND, 0);
            initDate.set(Calendar.MILLISECOND, 0);

            Calendar endDate = GregorianCalendar.getInstance();
            endDate.set(Calendar.MONTH, month);
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            endDate.set(Calendar.MILLISECOND, 999);
            // Uses the last day of initDate's month. For month 3 (April) this gives 30, so the
            // range ends April 30 at 23:59:59.999.
            endDate.set(Calendar.DAY_OF_MONTH, initDate.getActualMaximum(Calendar.DAY_OF_MONTH));

            DriverAccountTransactionInfoRqst driverAccountTransactionInfoRqst = new DriverAccountTransactionInfoRqst();
            // Calendar to Date to epoch milliseconds, the unit both range fields carry.
            driverAccountTransactionInfoRqst.setInitDateTime(initDate.getTime().getTime());
            driverAccountTransactionInfoRqst.setMsgVer(1);
            driverAccountTransactionInfoRqst.setPage(0);
            driverAccountTransactionInfoRqst.setLimit(20);
            // Sent as a plain string inside the JSON body, naming a class outside this app's
            // package.
            driverAccountTransactionInfoRqst.setClassName("co.com.elrelin.taxi.dto.accountmgr.DriverAccountTransactionInfoRqst");
            // Needs a logged-in session, since getCurrentUserData is dereferenced without a null
            // check.
            driverAccountTransactionInfoRqst.setSid(Session.getCurrentUserData().getSessionId());
            driverAccountTransactionInfoRqst.setEndDateTime(endDate.getTime().getTime());

            String json = new Gson().toJson(driverAccountTransactionInfoRqst);

            // No reply is read here; the list gets rows only when onEventMainThread receives a
            // HistoricalTransaction event.
            WebSocketHelper.getWebSocketFactory().sendMessage(json);
            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Unregisters with the view, so no event reaches a page whose view is gone.
            EventBus.getDefault().unregister(this);
            // Unregistering comes first, so no event can reach mListView while the view is being
            // torn down.
            super.onDestroyView();
        }
    }
}
