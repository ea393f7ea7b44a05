// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A line on the map, black and 10 px wide until set otherwise (the real defaults); remove() takes
 * it off the map that added it.
 */
public final class Polyline {
    private final Collection<Polyline> shownOn;
    private final List<LatLng> points;
    private int color = 0xff000000;
    private float width = 10.0f;

    /** Public only because GoogleMap, in the other package, makes polylines. */
    public Polyline(PolylineOptions options, Collection<Polyline> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.shownOn = shownOn;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
