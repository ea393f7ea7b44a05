/*
 * Carries one chat message: the sender's id, name and type code, either free text or a predefined
 * message id, plus a local receipt time and delivery flags. It extends the session request base,
 * so it also has a class name, message version and session id. getMessage resolves a predefined id
 * through the chat held by Session, and getUTCTime formats the stored receipt time through
 * Utilities.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event;

import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.AbstractSessionRqst;

/**
 * Modelo encargado de transportar la información de mensajes del chat.
 */
public class MessageEvt extends AbstractSessionRqst {

    private Long senderUserId;
    private String senderName;
    private Long predefinedMessageId;
    private String text;
    private Integer senderType;

    /**
     * These three are primitives, so they read 0 and false until set; the five-argument
     * constructor leaves them at those defaults.
     */
    private long receivedTime;
    private boolean isDelivered;
    private boolean isSend;
    public MessageEvt(){}

    public MessageEvt(Long senderUserId, String senderName, Long predefinedMessageId, Integer senderType, String text){
        this.senderUserId = senderUserId;
        this.senderName = senderName;
        this.predefinedMessageId = predefinedMessageId;
        this.senderType = senderType;
        this.text = text;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * Uses the stored receipt time, so the result depends on setReceivedTime having been called
     * first.
     */
    public String getUTCTime() {
        return Utilities.GetCurrentUTCTime(getReceivedTime());
    }

    public Long getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(Long senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Long getPredefinedMessageId() {
        return predefinedMessageId;
    }

    public void setPredefinedMessageId(Long predefinedMessageId) {
        this.predefinedMessageId = predefinedMessageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getSenderType() {
        return senderType;
    }

    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
    }//0: central, 1:client, 2: driver

    /**
     * Needs a predefined message id. A null id throws NullPointerException, and an id outside int
     * range makes parseInt throw NumberFormatException. The lookup returns the body stored under
     * the "es" key.
     */
    public String getMessage(){
        int idMsg = Integer.parseInt(this.getPredefinedMessageId().toString());
        return Session.getChat().getmPredefinedMessagesClientById(idMsg).getBodyMap().get("es").toString();
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public void setIsDelivered(boolean isDelivered) {
        this.isDelivered = isDelivered;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    /**
     * Tipos de quienes envian mensajes.
     */
    public enum SenderType {
        /**
         * Ordinals 0, 1 and 2 match the integer codes noted after setSenderType.
         */
        CENTRAL,
        CLIENT,
        DRIVER
    }
}
