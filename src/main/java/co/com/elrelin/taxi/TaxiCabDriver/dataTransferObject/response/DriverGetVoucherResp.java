/*
 * Holds the vouchers of a voucher query reply; ValeActivity's DriverGetVoucher handler reads this
 * list once to fill its cards and its empty-list text.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Voucher;

import java.util.List;

/**
 * The vouchers asked for, each with its fees.
 */
public class DriverGetVoucherResp
{
    private List<Voucher> voucherList;

    public List<Voucher> getVoucherList()
    {
        return voucherList;
    }

    public void setVoucherList(List<Voucher> voucherList)
    {
        this.voucherList = voucherList;
    }
}
