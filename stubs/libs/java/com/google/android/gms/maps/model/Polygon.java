// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

/**
 * An area on the map. The stand-in draws none, so its colours and its removal change nothing.
 */
public final class Polygon {

    /** Public only because GoogleMap, in the other package, makes polygons. */
    public Polygon() {
    }

    public void setFillColor(int color) {
    }

    public void setStrokeColor(int color) {
    }

    public void remove() {
    }
}
