// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. It may cross the 180th meridian, in which case the west edge is
 * east of the east edge.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * This constructor is package-private here. The real one is public and rejects a southwest
     * latitude north of the northeast one.
     */
    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        double lng = west <= east ? (west + east) / 2 : (west + east + 360.0) / 2;
        return new LatLng(lat, lng);
    }

    /**
     * Builds the smallest bounds holding every included point; of the two ways to take in a
     * longitude it picks the shorter one, as the real builder does.
     */
    public static final class Builder {
        private boolean empty = true;
        private double south;
        private double north;
        private double west;
        private double east;

        public Builder include(LatLng point) {
            if (empty) {
                south = north = point.latitude;
                west = east = point.longitude;
                empty = false;
                return this;
            }
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            boolean inside = west <= east ? (west <= lng && lng <= east) : (west <= lng || lng <= east);
            if (!inside) {
                if (mod360(west - lng) < mod360(lng - east)) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (empty) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }

        private static double mod360(double d) {
            return (d % 360.0 + 360.0) % 360.0;
        }
    }
}
