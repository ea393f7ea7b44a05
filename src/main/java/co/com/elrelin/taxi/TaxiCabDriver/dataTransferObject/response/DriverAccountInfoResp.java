package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Account;

/**
 * The driver's account; null when the reply carried none.
 */
public class DriverAccountInfoResp
{
    private Account account;

    public Account getAccount()
    {
        // Returned as held, not copied, so changes to it show in this reply.
        return account;
    }

    public void setAccount(Account account)
    {
        this.account = account;
    }
}
