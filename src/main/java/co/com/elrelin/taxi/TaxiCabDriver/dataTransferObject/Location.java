package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

import java.util.List;

/**
 * Contiene una ubicación como punto GeoJSON
 */
public class Location {
    private String type;
    /**
     * Longitude first: index 0 is the longitude and index 1 the latitude.
     */
    private List<Double> coordinates;

    /**
     * The GeoJSON type, "Point" for this class.
     */
    public void setType(String type) {
        this.type = type;
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    /**
     * The list is kept, not copied.
     */
    public void setCoordinates(List<Double> coordinates) {
        this.coordinates = coordinates;
    }
}
