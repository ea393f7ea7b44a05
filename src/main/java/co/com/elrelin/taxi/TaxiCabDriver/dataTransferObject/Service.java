package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene la información del servicio activo de un conductor
 */
public class Service {
    /**
     * 0 means the driver has no open service.
     */
    private long id;
    /**
     * "AVAILABLE" or "BUSY".
     */
    private String state;
    private Vehicle vehicle;
    private Driver driver;
    private Location location;

    /**
     * An id that was never set also reads as 0, the default of a long, so it counts as no open
     * service.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * A plain string, null until set.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
