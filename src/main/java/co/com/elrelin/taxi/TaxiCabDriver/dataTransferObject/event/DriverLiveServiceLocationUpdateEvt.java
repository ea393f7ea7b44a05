/*
 * Carries the driver's current latitude and longitude, added to the session request it extends;
 * both can only be set and read as 0 until then.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.AbstractSessionRqst;

/**
 * Informa al servidor la posición actual del conductor
 */
public class DriverLiveServiceLocationUpdateEvt extends AbstractSessionRqst {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
