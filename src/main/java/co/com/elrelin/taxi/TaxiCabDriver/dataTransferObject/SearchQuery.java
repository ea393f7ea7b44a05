/*
 * Plain mutable holder for a search over offered trips: a tip, two street addresses, a destination
 * both as text and as a Location, free-text notes, a payment type string, and a nested
 * ServiceFilter with vehicle and driver criteria. It has no logic of its own. Each getter returns
 * whatever its setter last stored, and every field left unset stays null, except driverTip.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene información para buscar carreras ofrecidas
 */
public class SearchQuery {
    /**
     * A primitive long, so it reads 0 rather than null when no tip was ever set.
     */
    private long driverTip;
    private String streetAddress1;
    private String destination;
    private String streetAddress2;
    private String notes;
    private String paymentType;
    /**
     * Left null unless setFilter is called, so code reading it must check before dereferencing.
     */
    private ServiceFilter filter;
    private Location destinationLocation;

    public long getDriverTip() {
        return driverTip;
    }

    public void setDriverTip(long driverTip) {
        this.driverTip = driverTip;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public ServiceFilter getFilter() {
        return filter;
    }

    public void setFilter(ServiceFilter filter) {
        this.filter = filter;
    }

    public Location getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(Location destinationLocation) {
        this.destinationLocation = destinationLocation;
    }
}
