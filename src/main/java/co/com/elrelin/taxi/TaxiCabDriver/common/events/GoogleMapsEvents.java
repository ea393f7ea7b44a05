/*
 * Three message types for the map: ActiveLocation and DesactiveLocation carry nothing, while
 * SendRoute holds a list of LatLng points.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.events;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GoogleMapsEvents {

    public static class ActiveLocation {

        public ActiveLocation() {
        }

    }

    public static class DesactiveLocation {
        public DesactiveLocation() {
        }
    }

    public static class SendRoute {
        public final List<LatLng> routeList;

        public SendRoute(List<LatLng> routeList) {
            // Stores the caller's list reference without copying it, so later changes to that list
            // are seen through routeList.
            this.routeList = routeList;
        }
    }
}
