/*
 * Mutable bean that pairs an int code and a message version with one Service object, in the same
 * shape as DriverCreateLiveServiceResp.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Service;

public class DriverGetOpenLiveServiceResp
{
    private int code;

    private int msgVer;

    /**
     * Null until setService is called.
     */
    private Service service;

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

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }
}
