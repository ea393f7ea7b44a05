/*
 * Mutable bean that pairs an int code and a message version with one Service object, each read and
 * written through a plain getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Service;

public class DriverCreateLiveServiceResp
{
    private int code;

    private int msgVer;

    /**
     * Reference field with no initializer, so getService returns null until setService runs.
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

    public Service getService()
    {
        return service;
    }

    public void setService(Service service)
    {
        this.service = service;
    }
}
