package co.com.elrelin.taxi.TaxiCabDriver.common.events;

import android.location.Location;

/**
 * Location fixes posted by the GPS tracking service.
 */
public class ServiceEvents {

    /**
     * A new fix for the screen (map position and bearing).
     */
    public static class LocationUpdate {
        /**
         * The Location object is kept as given, so later changes to it show here.
         */
        public final Location location;

        public LocationUpdate(Location location) {
            this.location = location;
        }
    }

    /**
     * A new fix to be reported to the server while positions are being sent.
     */
    public static class LocationServerUpdate {
        /**
         * Same content as LocationUpdate; only the type tells the two apart.
         */
        public final Location location;

        public LocationServerUpdate(Location location) {
            this.location = location;
        }
    }
}
