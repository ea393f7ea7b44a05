/*
 * Holds an offered or running trip: its state, client, driver and vehicle, the service it belongs
 * to, zone and neighbourhood names, origin platform, operator, and flags for anonymous trips and
 * the client's code check. msgVer, driver, vehicle, operatorId and verifiedCode can only be set;
 * the other fields can also be read back.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene la información de una carrera
 */
public class Trip {
    private int msgVer;
    /**
     * A TripState name.
     */
    private String state;
    private Client client;
    private int serviceId;
    private Driver driver;
    /**
     * An int, matching the int tripId of the accept, cancel and state-update requests and the
     * Integer keys of ServiceTrip's map of waiting offers.
     */
    private int id;
    private Vehicle vehicle;
    private SearchQuery searchQuery;
    private String gpZoneSName;
    private String gpNeighbourhoodName;
    private String platform;
    private long operatorId;
    private boolean anonymousTrip;
    /**
     * True when the driver must type the client's code (the last two digits of the client's contact
     * number) before the client boards.
     */
    private boolean neededVerificationCode;
    private boolean verifiedCode;

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    /**
     * Returns a TripState name as a plain string, so comparisons need the exact name; it is null
     * until setState is called.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public SearchQuery getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(SearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getGpZoneSName() {
        return gpZoneSName;
    }

    public void setGpZoneSName(String gpZoneSName) {
        this.gpZoneSName = gpZoneSName;
    }

    public String getGpNeighbourhoodName() {
        return gpNeighbourhoodName;
    }

    public void setGpNeighbourhoodName(String gpNeighbourhoodName) {
        this.gpNeighbourhoodName = gpNeighbourhoodName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Named get rather than is. An anonymous trip is the case in which the state-update request
     * carries passenger name and contact number.
     */
    public boolean getAnonymousTrip() {
        return anonymousTrip;
    }

    public void setAnonymousTrip(boolean anonymousTrip) {
        this.anonymousTrip = anonymousTrip;
    }

    /**
     * When true, the code to check is the last two characters of getClient().getContactNumber();
     * e.g. a number ending in 47 gives the code 47.
     */
    public boolean isNeededVerificationCode() {
        return neededVerificationCode;
    }

    public void setNeededVerificationCode(boolean neededVerificationCode) {
        this.neededVerificationCode = neededVerificationCode;
    }

    public void setVerifiedCode(boolean verifiedCode) {
        this.verifiedCode = verifiedCode;
    }
}
