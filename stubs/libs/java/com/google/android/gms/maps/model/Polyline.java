// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A line on the map; remove() takes it off the map that added it. Its colour and width are not kept.
 */
public final class Polyline {
    private final Collection<Polyline> shownOn;
    private final List<LatLng> points;

    /** Public only because GoogleMap, in the other package, makes polylines. */
    public Polyline(PolylineOptions options, Collection<Polyline> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.shownOn = shownOn;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
    }

    public void setWidth(float width) {
    }

    public void remove() {
        shownOn.remove(this);
    }
}
