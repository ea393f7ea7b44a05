/*
 * Keeps one session's chat state: two switches for client and driver chat, the predefined message
 * lists, and received messages grouped by sender type. addMessage is the entry point for incoming
 * messages. It timestamps each one and appends the same object to the session-wide message list
 * and to its sender type's history. It then picks the tab for that sender and posts a
 * LocalMessageReceivedEvt so an open chat screen can refresh. Lookups by predefined id scan the
 * lists linearly.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Chat {

    private List<PredefinedMessage> mPredefinedMessages = null;
    private List<PredefinedMessage> mPredefinedMessagesClient = null;
    /**
     * Histories keyed by sender type; each list is created on first request and then kept.
     */
    private HashMap<Integer, List<MessageEvt>> chatHistory = new HashMap<>();

    private boolean isClientChatEnabled = false;
    private boolean isDriverChatEnabled = false;

    /**
     * Checks if the client chat is enabled
     *
     * @return boolean
     */
    public boolean isClientChatEnabled() {
        return isClientChatEnabled;
    }

    /**
     * Sets the state of client chat operation.
     *
     */
    public void setIsClientChatEnabled(boolean _isClientChatEnabled) {
        isClientChatEnabled = _isClientChatEnabled;

    }

    /**
     * Checks if the driver chat is enabled
     *
     * @return boolean
     */
    public boolean isDriverChatEnabled() {
        return isDriverChatEnabled;
    }

    /**
     * Sets the state of driver chat operation.
     *
     */
    public void setIsDriverChatEnabled(boolean isDriverChatEnabled) {
        this.isDriverChatEnabled = isDriverChatEnabled;
    }


    /**
     * Returns the stored list itself, so adding to it changes the history; an unknown type first
     * gets a new empty list saved. Example: the first call with 2 stores and returns an empty
     * list, and later calls return that same list.
     */
    public List<MessageEvt> getChatHistoryByChatType(Integer senderType) {

        if (!chatHistory.containsKey(senderType)) {
            List<MessageEvt> emptyList = new ArrayList<>();
            chatHistory.put(senderType, emptyList);
        }
        return chatHistory.get(senderType);
    }

    public void setPredefinedMessages(List<PredefinedMessage> predefinedMessages) {
        mPredefinedMessages = predefinedMessages;
    }

    public void addMessage(MessageEvt messageEvt) {
        messageEvt.setReceivedTime(System.currentTimeMillis());
        Session.getMessageClientList().add(messageEvt);
        // Sender type 1 selects tab 1; any other type selects tab 0.
        Session.setTabLayout(messageEvt.getSenderType() == 1 ? 1 : 0);
        getChatHistoryByChatType(messageEvt.getSenderType()).add(messageEvt);
        // Posting last means listeners find the message already present in both lists.
        EventBus.getDefault().post(new WebSocketEvents.LocalMessageReceivedEvt(messageEvt));
    }

    /**
     * Gets Predefined Messages list
     *
     * @return List<PredefinedMessage>
     */
    public List<PredefinedMessage> getPredefinedMessages() {
        return mPredefinedMessages;
    }

    /**
     * Searches the predefinedMessages variable for the message
     * of id predefinedMessageId
     *
     * @param predefinedMessageId id of the message to be search
     * @return the message if it exists, null otherwise
     */
    public PredefinedMessage getPredefinedMessageById(int predefinedMessageId) {
        // Returns the first entry whose id matches; an id of -1 never matches, even when -1 is
        // requested. Expects setPredefinedMessages to have been given a list.
        PredefinedMessage found = null;
        for (int i = 0; i < mPredefinedMessages.size(); i++) {
            long id = mPredefinedMessages.get(i).getId();
            if (id != -1 && id == predefinedMessageId) {
                found = mPredefinedMessages.get(i);
                break;
            }
        }
        return found;
    }

    public PredefinedMessage getmPredefinedMessagesClientById(int predefinedMessageId) {
        PredefinedMessage found = null;
        // Same scan as getPredefinedMessageById, over the list set by
        // setmPredefinedMessagesClient.
        for (int i = 0; i < mPredefinedMessagesClient.size(); i++) {
            long id = mPredefinedMessagesClient.get(i).getId();
            if (id != -1 && id == predefinedMessageId) {
                found = mPredefinedMessagesClient.get(i);
                break;
            }
        }
        return found;
    }

    public void setmPredefinedMessagesClient(List<PredefinedMessage> mPredefinedMessagesClient) {
        this.mPredefinedMessagesClient = mPredefinedMessagesClient;
    }

}
