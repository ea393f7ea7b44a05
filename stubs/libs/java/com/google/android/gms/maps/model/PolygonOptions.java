// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

/**
 * The outline of a new polygon; the stand-in draws no polygon, so the points are not kept.
 */
public final class PolygonOptions {

    public PolygonOptions add(LatLng point) {
        return this;
    }
}
