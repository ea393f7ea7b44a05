/*
 * Request to open a trip for one vehicle with a force flag; both fields are primitives, so an
 * unset request carries false and vehicle id 0.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando crear una carrera
 */
public class DriverCreateLiveServiceRqst extends AbstractSessionRqst {
    private boolean force;
    private long vehicleId;

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }
}
