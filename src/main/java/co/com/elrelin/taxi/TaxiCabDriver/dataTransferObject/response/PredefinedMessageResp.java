/*
 * Wraps a list of PredefinedMessage objects, a type used here without an import, so it comes from
 * this same package.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import java.util.ArrayList;
import java.util.List;

public class PredefinedMessageResp {

    /**
     * Starts as an empty ArrayList, so the getter never returns null unless null is set.
     */
    private List<PredefinedMessage> messages = new ArrayList<>();

    public List<PredefinedMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<PredefinedMessage> messages) {
        this.messages = messages;
    }
}
