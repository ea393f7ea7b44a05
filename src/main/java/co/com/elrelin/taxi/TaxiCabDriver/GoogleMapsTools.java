package co.com.elrelin.taxi.TaxiCabDriver;

import co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware.GPSTrackService;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.GoogleMapsEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.LocationArea;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Map helpers for the current trip. Coordinates in the DTOs are [longitude, latitude].
 */
public class GoogleMapsTools {

    /**
     * Sets the route from the vehicle's last fix to the destination: a straight segment, kept as
     * the session's lines (which the map draws) and posted as GoogleMapsEvents.SendRoute.
     */
    public static void getEta(Location destination) {
        // Before the first fix this is at 0,0, so the segment starts there.
        android.location.Location current = GPSTrackService.getCurrentFusedLocation();
        List<LatLng> lines = new ArrayList<>();
        lines.add(new LatLng(current.getLatitude(), current.getLongitude()));
        // Index 1 is latitude and index 0 longitude: [-74.08, 4.60] becomes LatLng(4.60, -74.08).
        lines.add(new LatLng(destination.getCoordinates().get(1), destination.getCoordinates().get(0)));
        // Stored before posting, so a subscriber that reads the session sees the new route.
        Session.setLines(lines);
        EventBus.getDefault().post(new GoogleMapsEvents.SendRoute(lines));
    }

    /**
     * @return the outer ring of the current client's pickup area; empty without a trip or area
     */
    public static PolygonOptions polygonOption() {
        PolygonOptions polygonOptions = new PolygonOptions();
        Trip trip = Session.getCurrentTrip();
        if (trip != null && trip.getClient() != null) {
            LocationArea area = trip.getClient().getPickUpLocationArea();
            if (area != null && area.getCoordinates() != null && !area.getCoordinates().isEmpty()) {
                // Only ring 0, the outer ring, is drawn; any further rings are left out. Each
                // point is [longitude, latitude].
                for (List<Double> point : area.getCoordinates().get(0)) {
                    polygonOptions.add(new LatLng(point.get(1), point.get(0)));
                }
            }
        }
        return polygonOptions;
    }
}
