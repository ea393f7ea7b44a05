package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando los mensajes predefinidos del chat
 */
public class PredefinedMessageRqst extends AbstractSessionRqst {

    public PredefinedMessageRqst() {
        setClassName("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst");
    }
}
