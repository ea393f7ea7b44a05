/*
 * Request to send a chat message to one receiver, with either free text or a predefined message
 * id, plus a consecutive number and a sender type code, on top of the inherited session fields.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request para enviar un mensaje
 */
public class SendMessageRqst extends AbstractSessionRqst {

    private Long receiverUserId;
    private Long predefinedMessageId;
    private String text;
    private Long consecutive;
    /**
     * Uses the codes noted after setSenderType (0 central, 1 client, 2 driver), which match the
     * ordinals of the nested SenderType enum; the field itself is stored as a raw Integer.
     */
    private Integer senderType;

    public Long getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(Long receiverUserId) {
        this.receiverUserId = receiverUserId;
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

    public Long getConsecutive() {
        return consecutive;
    }

    public void setConsecutive(Long consecutive) {
        this.consecutive = consecutive;
    }

    public Integer getSenderType() {
        return senderType;
    }

    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
    }//0: central, 1:client, 2: driver

    public enum SenderType {
        CENTRAL,
        CLIENT,
        DRIVER
    }
}
