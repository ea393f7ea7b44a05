/*
 * Holds the criteria for searching offered trips: four vehicle features as Boolean flags, the
 * driver's language and gender as strings, and a service availability flag. Every flag is a boxed
 * Boolean, so each can be true, false or null, and a criterion that was never set reads null
 * rather than false. The class only stores and returns values.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene los criterios para buscar carreras ofrecidas
 */
public class ServiceFilter {
    private Boolean vehicleAirConditioning;
    private Boolean vehicleLargeTrunk;
    private Boolean vehicleLuggageCarrier;
    private Boolean vehicleVip;
    private String driverLanguage;
    private String driverGender;
    /**
     * The only field with a default: a new filter asks for available service (true) until
     * setServiceAvailable replaces it, and that call can also set it to null.
     */
    private Boolean serviceAvailable = true;

    public Boolean getVehicleAirConditioning() {
        return vehicleAirConditioning;
    }

    public void setVehicleAirConditioning(Boolean vehicleAirConditioning) {
        this.vehicleAirConditioning = vehicleAirConditioning;
    }

    public Boolean getVehicleLargeTrunk() {
        return vehicleLargeTrunk;
    }

    public void setVehicleLargeTrunk(Boolean vehicleLargeTrunk) {
        this.vehicleLargeTrunk = vehicleLargeTrunk;
    }

    public Boolean getVehicleVip() {
        return vehicleVip;
    }

    public void setVehicleVip(Boolean vehicleVip) {
        this.vehicleVip = vehicleVip;
    }

    public Boolean getVehicleLuggageCarrier() {
        return vehicleLuggageCarrier;
    }

    public void setVehicleLuggageCarrier(Boolean vehicleLuggageCarrier) {
        this.vehicleLuggageCarrier = vehicleLuggageCarrier;
    }

    public String getDriverLanguage() {
        return driverLanguage;
    }

    public void setDriverLanguage(String driverLanguage) {
        this.driverLanguage = driverLanguage;
    }

    public String getDriverGender() {
        return driverGender;
    }

    public void setDriverGender(String driverGender) {
        this.driverGender = driverGender;
    }

    public Boolean getServiceAvailable() {
        return serviceAvailable;
    }

    public void setServiceAvailable(Boolean serviceAvailable) {
        this.serviceAvailable = serviceAvailable;
    }
}
