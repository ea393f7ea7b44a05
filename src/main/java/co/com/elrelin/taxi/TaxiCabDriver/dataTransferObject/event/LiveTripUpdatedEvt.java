/*
 * Event wrapping the updated state of one Trip; its single field stays null until setTripUpdated
 * is called.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;

/**
 * Información de una carrera actualizada
 */
public class LiveTripUpdatedEvt {
    private Trip tripUpdated;

    public Trip getTripUpdated() {
        return tripUpdated;
    }

    public void setTripUpdated(Trip tripUpdated) {
        this.tripUpdated = tripUpdated;
    }
}
