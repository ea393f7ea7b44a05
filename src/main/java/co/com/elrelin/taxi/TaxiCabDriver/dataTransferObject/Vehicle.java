package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene la información de un vehículo
 */
public class Vehicle {
    private long id;
    /**
     * False until set, so a vehicle missing this field reads as inactive.
     */
    private boolean active;
    /**
     * Null until set.
     */
    private String plate;
    private SpecVehicle specs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setSpecs(SpecVehicle specs) {
        this.specs = specs;
    }
}
