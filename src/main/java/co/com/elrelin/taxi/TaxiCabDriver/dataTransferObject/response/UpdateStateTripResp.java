/*
 * Mutable bean for a trip state-change reply, holding a code, a message version, the trip id, a
 * state string and an updated flag.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

public class UpdateStateTripResp
{
    private int code;

    private int msgVer;

    private long tripId;

    /**
     * The field is named state, but it is read and written only through getCurrentState and
     * setCurrentState.
     */
    private String state;

    /**
     * Primitive boolean, false until setUpdated(true) is called.
     */
    private boolean updated;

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

    public String getCurrentState()
    {
        return state;
    }

    public void setCurrentState(String currentState)
    {
        this.state = currentState;
    }

    public boolean isUpdated()
    {
        return updated;
    }

    public void setUpdated(boolean updated)
    {
        this.updated = updated;
    }
}
