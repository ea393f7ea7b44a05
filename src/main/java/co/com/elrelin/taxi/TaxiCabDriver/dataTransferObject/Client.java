/*
 * Holds the client of a trip: identity, contact number, and pick-up point and area as GeoJSON
 * shapes. state, nickName and serviceId can only be set; the other fields also have getters.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene la información del cliente de una carrera
 */
public class Client {
    private String state;
    /**
     * Its last two digits are the verification code the driver asks for.
     */
    private String contactNumber;
    private String fullName;
    private int id;
    private String nickName;
    private Location pickUpLocation;
    private LocationArea pickUpLocationArea;
    private int serviceId;

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the whole number; taking the verification code from it needs at least two
     * characters, since a null or shorter value has no last two digits.
     */
    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * This point's coordinates put longitude first, so getCoordinates().get(1) is the latitude.
     */
    public Location getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(Location pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    /**
     * Null until setPickUpLocationArea is called; the point and the area are set independently of
     * each other.
     */
    public LocationArea getPickUpLocationArea() {
        return pickUpLocationArea;
    }

    public void setPickUpLocationArea(LocationArea pickUpLocationArea) {
        this.pickUpLocationArea = pickUpLocationArea;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
}
