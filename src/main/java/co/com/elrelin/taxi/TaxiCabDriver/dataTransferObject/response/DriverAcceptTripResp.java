/*
 * Mutable bean for a trip-acceptance reply, carrying an int code, a conceded flag, a message
 * version and the trip id, each read and written through a plain getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

public class DriverAcceptTripResp
{
    private int code;

    /**
     * Primitive boolean, so it reads false until set; the int and long fields likewise start at
     * zero.
     */
    private boolean conceded;

    private int msgVer;

    private long tripId;

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public boolean isConceded()
    {
        return conceded;
    }

    public void setConceded(boolean conceded)
    {
        this.conceded = conceded;
    }

    public int getMsgVer()
    {
        return msgVer;
    }

    public void setMsgVer(int msgVer)
    {
        this.msgVer = msgVer;
    }

    public long getTripId()
    {
        return tripId;
    }

    public void setTripId(long tripId)
    {
        this.tripId = tripId;
    }
}
