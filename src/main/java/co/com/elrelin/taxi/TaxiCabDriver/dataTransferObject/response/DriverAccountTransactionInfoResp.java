/*
 * Wraps a list of AccountTransaction entries behind one getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.AccountTransaction;

import java.util.ArrayList;
import java.util.List;

public class DriverAccountTransactionInfoResp
{
    /**
     * Starts as an empty ArrayList, so getResultList gives an empty list, not null, until
     * replaced.
     */
    private List<AccountTransaction> resultList = new ArrayList<>();

    public List<AccountTransaction> getResultList()
    {
        return resultList;
    }

    public void setResultList(List<AccountTransaction> resultList)
    {
        // Keeps the given reference itself, so passing null makes getResultList return null.
        this.resultList = resultList;
    }
}
