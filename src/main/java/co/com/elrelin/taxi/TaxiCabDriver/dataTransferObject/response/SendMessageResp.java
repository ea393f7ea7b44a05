/*
 * Mutable bean holding a receiver user id, a predefined message id and a consecutive number, all
 * as boxed Longs.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

public class SendMessageResp {

    /**
     * Boxed Long fields start as null, not zero like the primitive fields of the other replies.
     */
    private Long receiverUserId;
    private Long predefinedMessageId;
    private Long consecutive;

    /**
     * Gives the fixed version 1 from a method, not a stored field, so no setter can change it.
     */
    public int _getMsgVer() {
        return 1;
    }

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

    public Long getConsecutive() {
        return consecutive;
    }

    public void setConsecutive(Long consecutive) {
        this.consecutive = consecutive;
    }
}
