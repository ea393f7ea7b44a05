/*
 * Runs the chat end to end and in isolation. One test accepts a trip offer, sends a predefined
 * reply, receives a client message as a notification and an operator notice as a dialog. Two
 * others drive Chat and ChatMessageAdapter directly. The helpers open the chat behind the map, tap
 * a row at its centre, and read the history rows as "sender: text". All of the tests share
 * Session's static chat and user state.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessage;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserSessionResp;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The driver chats with the client of the current trip; the operator's notice shows on
 * the map.
 */
public class ChatJobTest extends JobTestBase {

    @Test
    public void driverRepliesToTheClientAndSeesTheOperatorsNotice() throws Exception {
        // Offer 1001 is accepted, and replies below go to its client, user 901.
        ActivityController<MainActivity> main = acceptOffer(1001);
        // The reply list fills only once predefined messages arrive, so the count check waits for
        // them.
        await("predefined replies loaded", () -> Session.getChat().getPredefinedMessages() != null);

        // The map's chat button opens the chat, which lists the driver's replies.
        main.get().findViewById(R.id.btn_open_chat).performClick();
        // The map's click starts ChatActivity by intent, and the chat is built from that intent.
        ActivityController<ChatActivity> chat = openChat(main);
        RecyclerView replies = chat.get().findViewById(R.id.chat_msg_predefined_list);
        assertEquals(4, replies.getAdapter().getItemCount());
        List<String> expected = Arrays.asList("Voy en camino", "Ya llegué, lo espero afuera",
                "Hay mucho tráfico, llego en unos minutos", "No encuentro la dirección, ¿me la confirma?");
        // The list may lay out fewer than four rows, so only the children present are read.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < replies.getChildCount(); i++) {
            shown.add(((TextView) replies.getChildAt(i).findViewById(R.id.msg_predefined)).getText().toString());
        }
        // These are matched against the expected list's prefix of the same length.
        assertEquals(expected.subList(0, shown.size()), shown);

        // A tap sends the reply to the client and shows it as the driver's.
        tap(replies, replies.getChildAt(0));
        String sendMessage = "co.com.elrelin.taxi.dto.messenger.SendMessageRqst";
        // Exactly one send is awaited, so a tap that sent twice would fail here.
        await("reply sent", () -> backend.received(sendMessage).size() == 1);
        JsonObject sent = backend.received(sendMessage).get(0);
        // The reply travels by its predefined id, 1 for "Voy en camino", not by its text.
        assertEquals(1, sent.get("predefinedMessageId").getAsInt());
        assertEquals(901, sent.get("receiverUserId").getAsInt());
        // The driver's own message is labelled Yo.
        assertEquals(Collections.singletonList("Yo: Voy en camino"), rows(chat));

        // Back on the map, the client's message comes as a notification and opens the chat.
        chat.pause().stop().destroy();
        // After destroy, the chat's static map of received messages must be null.
        assertNull(staticField(ChatActivity.class, "materialListViewHashMapReceivedMsg"));
        main.restart().resume();
        // Client message 12 on trip 1001 arrives while the map, not the chat, is in front.
        backend.sendClientMessage(1001, 12);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> Shadows.shadowOf(notifications).size() == 1);
        Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("¿Dónde está?", Shadows.shadowOf(notification).getContentText());
        // The message is stored under sender type 1 (client) even with the chat closed.
        assertEquals(1, Session.getChat().getChatHistoryByChatType(1).size());
        chat = openChat(main);
        // The reopened chat lists the earlier reply and the new message in arrival order.
        assertEquals(Arrays.asList("Yo: Voy en camino", "Cliente: ¿Dónde está?"), rows(chat));

        // The operator's notice shows as a dialog on the map.
        chat.pause().stop().destroy();
        main.restart().resume();
        backend.sendOperatorNotice("JPEREZ", "Reporte su ubicación");
        // The dialog appears on a later main-looper pass, so it is awaited.
        await("notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notificación", Shadows.shadowOf(dialog).getTitle());
        assertEquals("Reporte su ubicación", Shadows.shadowOf(dialog).getMessage());
    }

    @Test
    public void chatKeepsEachMessageInItsSenderTypesHistoryBeforeTellingSubscribers() {
        Chat chat = Session.getChat();
        // Registered before addMessage so the listener records the history size when the event is
        // posted. A recorded 1 shows the message was stored before subscribers were told.
        HistoryListener listener = new HistoryListener();
        EventBus.getDefault().register(listener);
        MessageEvt client = new MessageEvt(901L, "Andrea", 12L, 1, "");
        chat.addMessage(client);
        // addMessage also sets the tab to the message's sender type: 1 for this client message,
        // then 0 for the central one.
        assertEquals(1, Session.getTabLayout());
        assertEquals(Collections.singletonList(client), chat.getChatHistoryByChatType(1));
        assertEquals(Collections.singletonList(1), listener.sizesSeen);

        MessageEvt central = new MessageEvt(1L, "Central", 13L, 0, "");
        chat.addMessage(central);
        assertEquals(0, Session.getTabLayout());
        assertEquals(Collections.singletonList(client), chat.getChatHistoryByChatType(1));
        assertEquals(Collections.singletonList(central), chat.getChatHistoryByChatType(0));
        // The session list keeps every message in arrival order, whatever its type.
        assertEquals(Arrays.asList(client, central), Session.getMessageClientList());
    }

    @Test
    public void messageAdapterLabelsOwnMessagesYoAndOthersBySenderType() {
        UserSessionResp user = new UserSessionResp();
        user.setUserId(101);
        // User 101 is the driver, so sender 101 is labelled Yo.
        Session.setCurrentUserData(user);
        PredefinedMessage message = new PredefinedMessage();
        message.setId(1);
        message.setBodyMap(new HashMap<>(Collections.singletonMap("es", "Voy en camino")));
        // Each message below refers to 1L, the id of this one predefined message. That is why
        // every row's text must be its Spanish body.
        Session.getChat().setmPredefinedMessagesClient(Collections.singletonList(message));

        // The cases are: own id 101 with type 2, central type 0, client type 1, another driver 102
        // with type 2, and sender 5 with type 9.
        List<MessageEvt> messages = Arrays.asList(new MessageEvt(101L, "", 1L, 2, ""),
                new MessageEvt(1L, "", 1L, 0, ""), new MessageEvt(901L, "", 1L, 1, ""),
                new MessageEvt(102L, "", 1L, 2, ""), new MessageEvt(5L, "", 1L, 9, ""));
        ChatMessageAdapter adapter = new ChatMessageAdapter(messages);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            // A new holder is made for every position, so no binding reuses a view.
            ChatMessageAdapter.MessageViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            labels.add(((TextView) holder.itemView.findViewById(R.id.tv_chat_sender)).getText().toString());
            assertEquals("Voy en camino", ((TextView) holder.itemView.findViewById(R.id.tv_chat_message)).getText().toString());
        }
        // Own id 101 reads Yo although its type is 2, so only 102 reads Conductor. The unknown
        // type 9 also reads Yo.
        assertEquals(Arrays.asList("Yo", "Central", "Cliente", "Conductor", "Yo"), labels);
    }

    /** Records how many client messages the history held when the bus told of a new one. */
    public static class HistoryListener {
        final List<Integer> sizesSeen = new ArrayList<>();

        public void onEvent(WebSocketEvents.LocalMessageReceivedEvt event) {
            // Looks up the history of the event's own sender type at the moment of delivery.
            sizesSeen.add(Session.getChat().getChatHistoryByChatType(event.obj.getSenderType()).size());
        }
    }

    /** Opens the chat the map started, with the map in the background. */
    private static ActivityController<ChatActivity> openChat(ActivityController<MainActivity> main) {
        Intent intent = awaitStarted(main.get(), ChatActivity.class);
        // The map is paused and stopped before the chat is built, as when one screen covers
        // another.
        main.pause().stop();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static void tap(RecyclerView list, View row) {
        // The touch point is the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN by 50 ms at the same point, well short of a long press, so the list sees
        // a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The chat history as shown: "sender: text" per row. */
    private static List<String> rows(ActivityController<ChatActivity> chat) {
        RecyclerView history = chat.get().findViewById(R.id.chat_msg_received);
        // Rows are read only once every adapter item has a laid-out child.
        await("chat rows", () -> history.getChildCount() == history.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            View row = history.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_chat_sender)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_chat_message)).getText());
        }
        return rows;
    }
}
