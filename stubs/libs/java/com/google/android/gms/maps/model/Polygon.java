// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An area on the map, with no fill and a black outline until set otherwise (the real defaults);
 * remove() takes it off the map that added it.
 */
public final class Polygon {
    private final Collection<Polygon> shownOn;
    private final List<LatLng> points;
    private int fillColor = 0x00000000;
    private int strokeColor = 0xff000000;

    /** Public only because GoogleMap, in the other package, makes polygons. */
    public Polygon(PolygonOptions options, Collection<Polygon> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.shownOn = shownOn;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
