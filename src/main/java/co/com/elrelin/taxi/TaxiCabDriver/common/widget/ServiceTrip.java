package co.com.elrelin.taxi.TaxiCabDriver.common.widget;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;

import java.util.Date;
import java.util.HashMap;

/**
 * One trip offer shown in the widget: the trip, when the offer arrived, and the other offers for
 * the same address waiting behind it, keyed by trip id.
 */
public class ServiceTrip {
    private Trip trip;

    /**
     * Null until set.
     */
    private Date creationDate;

    /**
     * The getter hands out this live map, so callers add and remove waiting offers on it directly.
     */
    private HashMap<Integer, ServiceTrip> multiOperatorTripId = new HashMap<>();

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public HashMap<Integer, ServiceTrip> getMultiOperatorTripId() {
        return multiOperatorTripId;
    }

    /**
     * Replaces the whole map; later changes to the passed map show here.
     */
    public void setMultiOperatorTripId(HashMap<Integer, ServiceTrip> multiOperatorTripId) {
        this.multiOperatorTripId = multiOperatorTripId;
    }
}
