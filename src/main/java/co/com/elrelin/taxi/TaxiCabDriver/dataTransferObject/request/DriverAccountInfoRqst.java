package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando información de la billetera
 */
public class DriverAccountInfoRqst extends AbstractSessionRqst {
}
