/*
 * Shows the driver's chat with the current trip's client as a one-page ViewPager whose fragment
 * holds two lists: exchanged messages and tappable predefined replies. onCreate registers on the
 * EventBus and reads the client id from the current trip. When the session has no predefined
 * messages yet, it asks for them over the websocket, and the reply arrives as a
 * PredefinedMessagesEvent. Tapping a reply sends a SendMessageRqst and echoes it into the list at
 * once. Incoming messages arrive as LocalMessageReceivedEvt after Chat.addMessage has stored them.
 * Views and adapters sit in static fields shared by the activity, the fragment and the static
 * helpers.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.com.elrelin.taxi.TaxiCabDriver.common.RecyclerTouchListener;
import co.com.elrelin.taxi.TaxiCabDriver.common.RecyclerViewClickListener;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.PredefinedMessageRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.SendMessageRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessage;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatActivity extends AppCompatActivity {

    private static final Logger tracer = LoggerFactory.getLogger(ContentFragmentMap.class.getSimpleName());
    /**
     * Static fields let the static sendChatMessage and addNewMessage reach views built by the
     * fragment; they point at the page of the open screen and are cleared when it is destroyed.
     */
    private static Context mContext;

    /**
     * Adapters are rebuilt each time the fragment creates its view and set to null in onDestroy.
     */
    private static ChatMessageAdapter mChatMessageAdapter;
    private static ChatPredefinedMessageAdapter mChatPredefinedMessageAdapter;

    //associate each view to the tabId
    private static HashMap<Integer, RecyclerView> materialListViewHashMapPredefinedMsg = new HashMap<>();
    /**
     * Message list of the latest fragment view; addNewMessage and onResume use it, and it is null
     * until that view exists.
     */
    private static RecyclerView materialListViewHashMapReceivedMsg;
    /**
     * Receiver of every sent message, read from the current trip in onCreate and not refreshed
     * afterwards.
     */
    private static long clientid;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    private static TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The application context is stored, not the activity itself.
        mContext = getApplicationContext();

        // Registration comes before the predefined request below, so the reply event can reach
        // this screen.
        RegisterEventBus();

        //Toolbar configuration
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Zero scroll flags keep the toolbar fixed instead of letting it scroll away with the
        // content.
        params.setScrollFlags(0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Insta-Chat");

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Assumes a current trip with a client exists here; a missing one throws before the pager
        // is wired.
        clientid = Session.getCurrentTrip().getClient().getId();

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
        }

        // Predefined messages are asked for only once per session. When they are requested, the
        // page shows an empty list until they come.
        if (Session.getChat().getPredefinedMessages() == null) {
            // Without a session id the request is not sent and only an error is logged, so the
            // reply list stays empty.
            if (!Utilities.IsNullOrEmpty(Session.getCurrentUserData().getSessionId())) {
                PredefinedMessageRqst predefinedMessageRqst = new PredefinedMessageRqst();
                predefinedMessageRqst.setMsgVer(1);
                predefinedMessageRqst.setClassName("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst");
                predefinedMessageRqst.setSid(Session.getCurrentUserData().getSessionId());

                Gson gson = new Gson();
                String json = gson.toJson(predefinedMessageRqst);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            } else {
                tracer.error("ChatActivity.onCreate: Invalid CurrentUserData");
            }
        } else {
            // Messages cached in the session are reused without a new request.
            mChatPredefinedMessageAdapter = new ChatPredefinedMessageAdapter(Session.getChat().getPredefinedMessages());
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
            // Hides the first child view of the tab layout, so the single page shows no tab row.
            tabLayout.getChildAt(0).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Events are not delivered while paused, so the list is rebound to the session's
            // message list, which may have grown meanwhile, and scrolled to its last row. Any
            // exception here is ignored.
            if (materialListViewHashMapReceivedMsg != null) {
                ((ChatMessageAdapter) materialListViewHashMapReceivedMsg.getAdapter())
                        .addMessageList(Session.getMessageClientList());
                int pos = materialListViewHashMapReceivedMsg.getAdapter().getItemCount() -1;
                materialListViewHashMapReceivedMsg.requestLayout();
                materialListViewHashMapReceivedMsg.scrollToPosition(pos);
            }
        } catch (Exception e) {
        }

        // onPause unregisters, so each resume registers again; the isRegistered check makes the
        // repeat after onCreate harmless.
        RegisterEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Events reach this screen only while it is resumed.
        UnregisterEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A harmless repeat after onPause, because unregistering checks registration first.
        UnregisterEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnregisterEventBus();
        // Dropping the static references keeps the static helpers from reaching the views and
        // adapters of a destroyed screen.
        mChatMessageAdapter = null;
        mChatPredefinedMessageAdapter = null;
        materialListViewHashMapPredefinedMsg.clear();
        materialListViewHashMapReceivedMsg = null;
        tabLayout = null;
    }

    /**
     * Chat.addMessage has already put the message in the session list the adapter shows, so it is
     * passed as not local and only the insertion is announced.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.LocalMessageReceivedEvt localMessageReceivedEvt) {
        //WebSockets EVENT
       addNewMessage(localMessageReceivedEvt.obj, false);
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.SendMessageRespEvent sendMessageRespEvt) {
    }

    /**
     * The replies asked for in onCreate have come; AppSettings, registered on the bus first, has
     * already put them in the session, so the page's list now shows them.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.PredefinedMessagesEvent event) {
        mChatPredefinedMessageAdapter = new ChatPredefinedMessageAdapter(Session.getChat().getPredefinedMessages());
        // Every predefined list the fragment registered gets the new adapter, replacing one built
        // while the messages were still null.
        for (RecyclerView predefinedList : materialListViewHashMapPredefinedMsg.values()) {
            predefinedList.setAdapter(mChatPredefinedMessageAdapter);
        }
    }


    /**
     * Does nothing without a current trip and client. The request carries the session id, the
     * tapped message's id and the driver sender type as an ordinal. It also carries a consecutive
     * value from Utilities.getRandomFromSeed seeded with the user id, and the client id stored in
     * onCreate.
     */
    private static void sendChatMessage(Long messageId) {


        if(Session.getCurrentTrip() != null) {
            if (Session.getCurrentTrip().getClient() != null) {

                SendMessageRqst sendMessageRqst = new SendMessageRqst();
                sendMessageRqst.setMsgVer(1);
                sendMessageRqst.setClassName("co.com.elrelin.taxi.dto.messenger.SendMessageRqst");
                sendMessageRqst.setSid(Session.getCurrentUserData().getSessionId());
                sendMessageRqst.setPredefinedMessageId(messageId);
                sendMessageRqst.setSenderType(SendMessageRqst.SenderType.DRIVER.ordinal());
                sendMessageRqst.setConsecutive(Utilities.getRandomFromSeed(Session.getCurrentUserData().getUserId()));
                sendMessageRqst.setReceiverUserId(clientid);

                Gson gson = new Gson();
                String json = gson.toJson(sendMessageRqst);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);

                // Local echo, so the sent message shows without waiting for the server; its sender
                // id is the current user's, which the adapter labels as the user's own.
                MessageEvt messageEvt = new MessageEvt(Session.getCurrentUserData().getUserId(),
                        "", messageId, SendMessageRqst.SenderType.DRIVER.ordinal(),"");
                addNewMessage(messageEvt, true);
            }
        }
    }

    /**
     * Needs the fragment's message list to exist. A local message goes through the adapter, which
     * stamps its time and appends it to the list it holds; a received one is already there. Either
     * way the last position is announced and shown: with three earlier rows the count becomes 4,
     * and position 3 is notified and scrolled to.
     */
    private static void addNewMessage(MessageEvt messageEvt, boolean isLocal) {

        if (!isLocal) {
            // received messages are already in the session list shown by the adapter
        } else { //LOCAL MESSAGE
            ((ChatMessageAdapter) materialListViewHashMapReceivedMsg.getAdapter())
                    .addMessage(messageEvt);
        }
        int pos = materialListViewHashMapReceivedMsg.getAdapter().getItemCount() - 1;
        materialListViewHashMapReceivedMsg.getAdapter().notifyItemInserted(pos);
        materialListViewHashMapReceivedMsg.scrollToPosition(pos);
    }

        @Override
        public boolean onCreateOptionsMenu (Menu menu){
            // Returns true without inflating a menu, so no option items appear.
            return true;
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // The settings item is consumed here; every other item, including Home/Up, goes to
                // the base class.
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        private void RegisterEventBus () {
            // The check keeps the calls from onCreate and onResume from registering twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        private void UnregisterEventBus () {
            // Any Throwable is logged, so the lifecycle callbacks never fail while unregistering.
            try {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
            } catch (Throwable t) {
                tracer.error("UnregisterEventBus", t);
            }
        }


        /**
         * A placeholder fragment containing a simple view.
         */
        public static class PlaceholderFragment extends Fragment {
            /**
             * The fragment argument representing the section number for a
             * fragment.
             */
            private static final String ARG_SECTION_NUMBER = "section_number";

            public PlaceholderFragment() {
            }

            /**
             * Returns a new instance of this fragment for the given section
             * number.
             */
            public static PlaceholderFragment newInstance(int sectionNumber) {
                // The section number travels in the arguments bundle, so it is kept when the
                // framework recreates the fragment.
                PlaceholderFragment fragment = new PlaceholderFragment();
                Bundle args = new Bundle();
                args.putInt(ARG_SECTION_NUMBER, sectionNumber);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Builds both lists and records them in the activity's static fields; this runs
                // again whenever the pager recreates the view.
                View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

                RecyclerView mMTLReceivedMsg = (RecyclerView) rootView.findViewById(R.id.chat_msg_received);

                // The section number doubles as the sender type, so page 0 starts on the history
                // of sender type 0; further down, the adapter's list is swapped for the session
                // message list.
                mChatMessageAdapter = new ChatMessageAdapter(Session.getChat().getChatHistoryByChatType(getArguments().getInt(ARG_SECTION_NUMBER)));

                LinearLayoutManager linearLayoutManagerReceived = new LinearLayoutManager(rootView.getContext());
                linearLayoutManagerReceived.setOrientation(LinearLayoutManager.VERTICAL);

                mMTLReceivedMsg.setHasFixedSize(true);
                mMTLReceivedMsg.setLayoutManager(linearLayoutManagerReceived);
                mMTLReceivedMsg.setItemAnimator(new DefaultItemAnimator());
                mMTLReceivedMsg.setAdapter(mChatMessageAdapter);
                // Opens the list at its newest message.
                mMTLReceivedMsg.scrollToPosition(mChatMessageAdapter.getItemCount()-1);
                mMTLReceivedMsg.setClickable(true);
                mMTLReceivedMsg.setFadingEdgeLength(0);
                mMTLReceivedMsg.setHovered(true);

                //IMPLEMENTANDO RECYCLERVIEW
                mChatPredefinedMessageAdapter = new ChatPredefinedMessageAdapter(Session.getChat().getPredefinedMessages());
                // The reply list's adapter was just built over the session's predefined messages
                // and shows nothing while they are still null.
                RecyclerView mMTLPredefinedMsg = (RecyclerView) rootView.findViewById(R.id.chat_msg_predefined_list);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mMTLPredefinedMsg.setHasFixedSize(true);
                mMTLPredefinedMsg.setLayoutManager(linearLayoutManager);
                mMTLPredefinedMsg.setItemAnimator(new DefaultItemAnimator());
                mMTLPredefinedMsg.setAdapter(mChatPredefinedMessageAdapter);
                mMTLPredefinedMsg.scrollToPosition(0);
                mMTLPredefinedMsg.setClickable(true);
                mMTLPredefinedMsg.setHovered(true);
                mMTLPredefinedMsg.setBackgroundColor(Color.parseColor("#B9B9B9"));
                mMTLPredefinedMsg.addOnItemTouchListener(new RecyclerTouchListener(this.getContext(), mMTLPredefinedMsg, new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The tapped position indexes the session's predefined list directly, the
                        // same list the adapter displays, so the row and the sent id correspond.
                        ChatActivity.sendChatMessage(Session.getChat().getPredefinedMessages().get(position).getId());
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                // Registering the list under its section number lets a later
                // PredefinedMessagesEvent give it a new adapter.
                materialListViewHashMapPredefinedMsg.put(getArguments().getInt(ARG_SECTION_NUMBER), mMTLPredefinedMsg);
                // The newest view replaces any earlier one in the static field.
                materialListViewHashMapReceivedMsg = mMTLReceivedMsg;

                // addMessageList only swaps the adapter's list without notifying, which is enough
                // here because the view has not been laid out yet.
                if (materialListViewHashMapReceivedMsg != null) {
                    ((ChatMessageAdapter) materialListViewHashMapReceivedMsg.getAdapter())
                            .addMessageList(Session.getMessageClientList());
                }

                return rootView;
            }
        }

        /**
         * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
         * one of the sections/tabs/pages.
         */
        public class SectionsPagerAdapter extends FragmentPagerAdapter {

            public SectionsPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                // getItem is called to instantiate the fragment for the given page.
                return PlaceholderFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Show 1 page.
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Page 0 is titled "Cliente" only when client chat is enabled; otherwise, and for
                // any other position, the title is null.
                String title = null;
                switch (position) {
                    case 0:
                        if (Session.getChat().isClientChatEnabled()) {
                            title = "Cliente";
                        }
                        break;
                }
                return title;
            }
        }
    }
