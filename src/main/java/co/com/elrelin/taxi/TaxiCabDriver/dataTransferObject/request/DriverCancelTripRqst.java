package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Location;

/**
 * Request solicitando cancelar una carrera
 */
public class DriverCancelTripRqst extends AbstractSessionRqst {
    /**
     * An int, matching Trip.getId().
     */
    private int tripId;
    /**
     * The cancellation cause code.
     */
    private String cause;
    /**
     * Free text next to the cause code; null until set.
     */
    private String notes;
    /**
     * Where the driver is; may stay null.
     */
    private Location location;

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
