package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

import java.util.List;

/**
 * Contiene un área como polígono GeoJSON
 */
public class LocationArea {
    private String type;
    /**
     * Rings, each a list of [longitude, latitude] points.
     */
    private List<List<List<Double>>> coordinates;

    /**
     * GeoJSON type "Polygon". The first ring is the outer boundary and any further rings are
     * holes.
     */
    public void setType(String type) {
        this.type = type;
    }

    public List<List<List<Double>>> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<List<List<Double>>> coordinates) {
        this.coordinates = coordinates;
    }
}
