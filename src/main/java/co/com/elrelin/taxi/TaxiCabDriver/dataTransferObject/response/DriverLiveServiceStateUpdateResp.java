/*
 * Mutable bean holding a message version and a state string, with no code field.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

public class DriverLiveServiceStateUpdateResp
{
    private int msgVer;

    /**
     * Plain String, null until set.
     */
    private String state;

    public int getMsgVer()
    {
        return msgVer;
    }

    public void setMsgVer(int msgVer)
    {
        this.msgVer = msgVer;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

}
