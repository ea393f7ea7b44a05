// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on the map. It starts visible with the default icon (null here) and is never rotated;
 * its anchor is not kept. remove() takes it off the map that added it.
 */
public final class Marker {
    private final Collection<Marker> shownOn;
    private LatLng position;
    private boolean visible = true;
    private BitmapDescriptor icon;

    /** Public only because GoogleMap, in the other package, makes markers. */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        this.position = options.getPosition();
        this.shownOn = shownOn;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Not part of the real class; lets a test see the icon (null = the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public float getRotation() {
        return 0;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
