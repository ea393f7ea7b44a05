// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like; only its position is used.
 */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
