/*
 * Mutable bean for a trip-cancellation reply, holding a cancelled flag, an int code, a message
 * version and the trip id, each exposed through a plain getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

public class DriverCancelTripResp
{
    /**
     * Primitive boolean, so it reads false until set; the int and long fields start at zero.
     */
    private boolean cancelled;

    private int code;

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

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
