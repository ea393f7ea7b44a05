/*
 * Request for vouchers that can be filtered by a time range, a voucher id or a trip id, and paged
 * with page and limit. Every field is a boxed type, so each unset criterion stays null rather than
 * defaulting to zero. It adds nothing beyond getters and setters over the session fields it
 * inherits.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando información de voucher
 */
public class DriverGetVoucherRqst extends AbstractSessionRqst {
    private Long initDateTime;
    private Long endDateTime;
    private Integer page;
    private Integer limit;
    private Long voucherId;
    private Long tripId;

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

    public Long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    public Long getTripId() {
        return tripId;
    }

    public void setTripId(Long tripId) {
        this.tripId = tripId;
    }
}
