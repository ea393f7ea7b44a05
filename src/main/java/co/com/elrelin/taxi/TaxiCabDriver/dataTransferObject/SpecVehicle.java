/*
 * Holds a vehicle's characteristics: comfort flags (air conditioning, large trunk, luggage
 * carrier, vip), identifying codes, maker, model, color, fuel type, cylinder capacity, passenger
 * capacity and year. Every field can only be set; the class has no getters, so it only carries
 * what is put into it.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene las características de un vehículo
 */
public class SpecVehicle {
    private boolean airConditioning;
    private String chassisCode;
    private String color;
    /**
     * A plain int with no unit or range checked by the class.
     */
    private int cylinderCapacity;
    private String engineCode;
    private String fuelType;
    private boolean largeTrunk;
    private boolean luggageCarrier;
    private String manufacturer;
    private String model;
    /**
     * Any int is accepted; nothing checks that it is positive.
     */
    private int passengerCapacity;
    private String serialCode;
    private boolean vip;
    /**
     * Model year as a plain int; it reads as 0 until setYear is called.
     */
    private int year;

    public void setAirConditioning(boolean airConditioning) {
        this.airConditioning = airConditioning;
    }

    public void setChassisCode(String chassisCode) {
        this.chassisCode = chassisCode;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCylinderCapacity(int cylinderCapacity) {
        this.cylinderCapacity = cylinderCapacity;
    }

    public void setEngineCode(String engineCode) {
        this.engineCode = engineCode;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setLargeTrunk(boolean largeTrunk) {
        this.largeTrunk = largeTrunk;
    }

    public void setLuggageCarrier(boolean luggageCarrier) {
        this.luggageCarrier = luggageCarrier;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPassengerCapacity(int passengerCapacity) {
        this.passengerCapacity = passengerCapacity;
    }

    public void setSerialCode(String serialCode) {
        this.serialCode = serialCode;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
