/*
 * Holds one past trip for the driver's history: when it was created, its id and state, the search
 * query, the place, the client and the vehicle. Only creationTime, tripId, state and searchQuery
 * can be read back; location, client and vehicle can only be set.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene la información de una carrera pasada
 */
public class HistoricalTrip {
    /**
     * Epoch milliseconds.
     */
    private long creationTime;
    /**
     * The trip's id (the server's "id").
     */
    private long tripId;
    private String state;
    private SearchQuery searchQuery;
    private Location location;
    private Client client;
    private Vehicle vehicle;

    /**
     * Epoch milliseconds: pass it to new Date(...) to show the day, or to
     * Utilities.GetCurrentUTCTime to get its UTC time as HH:mm.
     */
    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public SearchQuery getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(SearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
