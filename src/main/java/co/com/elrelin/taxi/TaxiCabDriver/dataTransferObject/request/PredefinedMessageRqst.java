package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando los mensajes predefinidos del chat
 */
public class PredefinedMessageRqst extends AbstractSessionRqst {
}
