package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando información de la carrera abierta del conductor
 */
public class DriverGetOpenLiveServiceRqst extends AbstractSessionRqst {
}
