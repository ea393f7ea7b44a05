/*
 * Mutable bean that pairs an int code and a message version with a list of Vehicle objects, each
 * read and written through a plain getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Vehicle;

import java.util.List;

public class DriverGetAssignedVehiclesResp
{
    private int code;

    private int msgVer;

    /**
     * Unlike the lists in DriverAccountTransactionInfoResp and PredefinedMessageResp, this one has
     * no initializer, so getVehicleList returns null until set.
     */
    private List<Vehicle> vehicleList;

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

    public List<Vehicle> getVehicleList()
    {
        return vehicleList;
    }

    public void setVehicleList(List<Vehicle> vehicleList)
    {
        this.vehicleList = vehicleList;
    }
}
