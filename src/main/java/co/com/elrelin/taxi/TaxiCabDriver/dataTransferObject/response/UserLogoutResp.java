package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

/**
 * Reply to a logout; success tells whether the session was closed.
 */
public class UserLogoutResp
{
    private int msgVer;

    private boolean success;

    private int code;

    /**
     * The class has no getters; its fields are read, if at all, by reflection, as Gson does.
     */
    public void setMsgVer(int msgVer)
    {
        this.msgVer = msgVer;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setCode(int code)
    {
        this.code = code;
    }
}
