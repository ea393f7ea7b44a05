package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Request solicitando las carreras pasadas del conductor
 */
public class ClientGetHistoricalTripRqst extends AbstractSessionRqst {
    /**
     * Epoch milliseconds; null leaves that end of the date range open.
     */
    private Long initDateTime;
    private Long endDateTime;
    /**
     * Boxed types let each of these stay null when not set, which differs from 0.
     */
    private Integer page;
    private Integer limit;
    /**
     * Starts empty; callers add "CASH" or "VOUCHER".
     */
    private List<String> paymentTypeList = new ArrayList<>();

    public void setInitDateTime(Long initDateTime) {
        this.initDateTime = initDateTime;
    }

    public void setEndDateTime(Long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * Returns the live list; there is no setter, so callers add payment types to it directly.
     */
    public List<String> getPaymentTypeList() {
        return paymentTypeList;
    }
}
