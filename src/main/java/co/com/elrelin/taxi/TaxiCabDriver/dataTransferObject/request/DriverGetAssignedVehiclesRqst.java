package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando información de los vehículos asignados al conductor
 */
public class DriverGetAssignedVehiclesRqst extends AbstractSessionRqst {
}
