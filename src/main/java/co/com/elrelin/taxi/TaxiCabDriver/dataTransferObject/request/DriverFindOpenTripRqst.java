package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request buscando carreras abiertas asociadas al conductor
 */
public class DriverFindOpenTripRqst extends AbstractSessionRqst {
}
