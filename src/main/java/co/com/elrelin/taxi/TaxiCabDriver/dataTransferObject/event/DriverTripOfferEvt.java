/*
 * Event carrying one offered Trip together with a message version number; msgVer is a primitive
 * int, so it reads 0 until set.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;

/**
 * Informa sobre la existencia de una carrera ofrecida
 */
public class DriverTripOfferEvt {
    private int msgVer;
    private Trip trip;

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }
}
