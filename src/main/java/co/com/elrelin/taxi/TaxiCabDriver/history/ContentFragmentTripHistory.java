/*
 * Shows the driver's trip history as twelve month tabs, and every tab page is the same nested
 * fragment. The outer fragment builds the tabs, keeps the static month field in step with the
 * selected tab, and centers that tab in its horizontal strip. When a page's view is created, the
 * page reads month, builds a request for that month's cash trips and sends it as JSON over the web
 * socket. While its view exists the page is registered on the default EventBus, and each
 * HistoricalTrip event replaces its list with the trips that event carries.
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

import co.com.elrelin.taxi.TaxiCabDriver.ContactAdapter;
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

/**
 * Fragment para mostrar los viaes del conductor
 */
public class ContentFragmentTripHistory extends Fragment {
    /**
     * Zero-based month (0 to 11) shared with PlaceholderFragment: the tab listener and
     * onCreateView write it, and each page reads it when it builds its request. Because it is
     * static, there is one value for all instances of this fragment.
     */
    public static int month = 0;
    /**
     * Set in onCreateView and read again by the tab listener and the delayed runnable.
     */
    private FragmentTabHost tabHost;
    /**
     * Read by the tab-change listener and the delayed runnable.
     */
    private HorizontalScrollView tabScroll;


    public ContentFragmentTripHistory() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The layout must hold a HorizontalScrollView with id tabScroll and a FragmentTabHost with
        // id android.R.id.tabhost, whose page area is android.R.id.tabcontent.
        View rootView = inflater.inflate(R.layout.content_fragment_history_trip, container, false);
        tabScroll=(HorizontalScrollView)rootView.findViewById(R.id.tabScroll);
        tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // setup runs before the first addTab so the host has its context and fragment manager. The
        // child fragment manager makes the month pages children of this fragment.
        tabHost.setup(getActivity(),getChildFragmentManager() , android.R.id.tabcontent);
        // Each tab's tag is its zero-based month as text, so onTabChanged can parse the tag
        // straight into month. All twelve tabs use PlaceholderFragment with no arguments, so a
        // page learns its month only through the static field.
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
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
                View currentTab=tabHost.getCurrentTabView();
                // Centers the tab by subtracting half the free space beside it from its left edge.
                // Example: left 600, strip width 400 and tab width 100 give 600 - (400 - 100) / 2
                // = 450.
                int scrollPos=currentTab.getLeft()-(tabScroll.getWidth()-currentTab.getWidth())/2;
                tabScroll.smoothScrollTo(scrollPos,0);
                // Stored so that the page the host shows for this tab builds its request for the
                // matching month.
                month=Integer.parseInt(tabId);
            }
        });
        // Date.getMonth() is 0-based, so it selects the tab with the same index and tag. month is
        // set here too, since tab 0 is already current and January fires no change.
        month = new Date().getMonth();
        tabHost.setCurrentTab(month);
        Handler scrolHandler=new Handler();
        // Repeats the centering after 500 ms. Right after inflation the views have not been laid
        // out and their widths are zero, so the scroll done when setCurrentTab fires the listener
        // cannot center the tab.
        scrolHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View currentTab=tabHost.getCurrentTabView();
                int scrollPos=currentTab.getLeft()-(tabScroll.getWidth()-currentTab.getWidth())/2;
                tabScroll.smoothScrollTo(scrollPos, 0);
            }
        },500);
        return rootView;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment  {
        /**
         * Set in onCreateView and used by the event handler, which runs only while this view
         * exists.
         */
        private RecyclerView mListView;



        /**
         * Receives every HistoricalTrip event on the main thread while this tab's view exists. Its
         * list is replaced with the trips from the latest response.
         */
        @EventBusHook
        public void onEventMainThread(final WebSocketEvents.HistoricalTrip event) {


            // Each event's trip list goes into a new ContactAdapter, so the latest reply replaces
            // the previous list instead of adding to it.
            ContactAdapter contactAdapter = new ContactAdapter(event.obj.getHistoricalTrips());
            mListView.setAdapter(contactAdapter);
            mListView.scrollToPosition(100);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The check prevents a second registration, because greenrobot EventBus rejects
            // registering the same subscriber twice.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);

            }

            View rootView = inflater.inflate(R.layout.content_fragment_history_content, container, false);

            // cardList must be a RecyclerView in content_fragment_history_content.
            mListView = (RecyclerView) rootView.findViewById(R.id.cardList);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mListView.setHasFixedSize(true);

            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            mListView.setLayoutManager(llm);

            // Starts from the current time, so the year is always the current one. The month is
            // then moved to the selected one, and the day and time to the first millisecond of
            // that month. Example: month 2 gives 1 March 00:00:00.000 of this year in the device
            // time zone.
            Calendar initDate = GregorianCalendar.getInstance();
            initDate.set(Calendar.MONTH, month);
            initDate.set(Calendar.DAY_OF_MONTH, initDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            initDate.set(Calendar.HOUR_OF_DAY, 0);
            initDate.set(Calendar.MINUTE, 0);
            initDate.set(Calendar.SECOND, 0);
            initDate.set(Calendar.MILLISECOND, 0);
            Calendar endDate = GregorianCalendar.getInstance();
            endDate.set(Calendar.MONTH, month);
            // The last day comes from initDate, which already holds the chosen month. Example:
            // month 1 in a non-leap year gives 28. The range ends at the last millisecond of it.
            endDate.set(Calendar.DAY_OF_MONTH, initDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            endDate.set(Calendar.MILLISECOND, 999);

            ClientGetHistoricalTripRqst clientGetHistoricalTripRqst = new ClientGetHistoricalTripRqst();
            // Both ends of the range are sent as epoch milliseconds taken from Date.getTime.
            clientGetHistoricalTripRqst.setInitDateTime(initDate.getTime().getTime());
            clientGetHistoricalTripRqst.setMsgVer(1);
            // Page 0 with limit 12; this page requests no later pages.
            clientGetHistoricalTripRqst.setPage(0);
            clientGetHistoricalTripRqst.setLimit(12);
            clientGetHistoricalTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverGetHistoricalTripRqst");
            // Restricts the query to cash payments; the voucher history sends VOUCHER here
            // instead.
            clientGetHistoricalTripRqst.getPaymentTypeList().add("CASH");
            clientGetHistoricalTripRqst.setSid(Session.getCurrentUserData().getSessionId());
            clientGetHistoricalTripRqst.setEndDateTime(endDate.getTime().getTime());


            Gson gson = new Gson();
            // Gson turns the request's fields into JSON, and the web socket sends that string.
            // Nothing waits for a reply here; the list changes only when a HistoricalTrip event
            // reaches onEventMainThread.
            String json = gson.toJson(clientGetHistoricalTripRqst);
            System.out.println("se envia rqst");
            WebSocketHelper.getWebSocketFactory().sendMessage(json);

            return rootView;
        }





        @Override
        public void onDestroyView() {

            // Unregistered with its view, so a tab that another tab replaced takes no reply.
            EventBus.getDefault().unregister(this);
            super.onDestroyView();
        }

    }
}
