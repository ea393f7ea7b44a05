/*
 * Request for wallet transactions that can be narrowed to one transaction id or to a range between
 * two Long time values, and paged by page number and page size. All fields are boxed types, so any
 * criterion left unset stays null and can be told apart from zero.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando información de transacciones de billetera
 */
public class DriverAccountTransactionInfoRqst extends AbstractSessionRqst {

    private Long accountTransactionId;
    private Long initDateTime;
    private Long endDateTime;
    /**
     * Page and limit are independent Integers, and nothing here checks that they are positive.
     */
    private Integer page;
    private Integer limit;

    public Long getInitDateTime() {
        return initDateTime;
    }

    public void setInitDateTime(Long initDateTime) {
        this.initDateTime = initDateTime;
    }

    public Long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Long getAccountTransactionId() {
        return accountTransactionId;
    }

    public void setAccountTransactionId(Long accountTransactionId) {
        this.accountTransactionId = accountTransactionId;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
