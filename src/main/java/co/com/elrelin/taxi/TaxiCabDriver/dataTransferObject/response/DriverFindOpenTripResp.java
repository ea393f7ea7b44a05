/*
 * Mutable bean that pairs an int code and a message version with one Trip object, each exposed
 * through a plain getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;

public class DriverFindOpenTripResp
{
    private int code;

    private int msgVer;

    /**
     * No initializer, so getTrip returns null until setTrip is called.
     */
    private Trip trip;

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public int getMsgVer()
    {
        return msgVer;
    }

    public void setMsgVer(int msgVer)
    {
        this.msgVer = msgVer;
    }

    public Trip getTrip()
    {
        return trip;
    }

    public void setTrip(Trip trip)
    {
        this.trip = trip;
    }
}
