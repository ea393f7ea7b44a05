package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Location;

/**
 * Request solicitando aceptar una carrera ofrecida
 */
public class DriverAcceptTripRqst extends AbstractSessionRqst {
    /**
     * An int, matching Trip.getId().
     */
    private int tripId;
    /**
     * Where the driver is when accepting.
     */
    private Location location;

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    /**
     * Longitude first, as in every Location.
     */
    public void setLocation(Location location) {
        this.location = location;
    }
}
