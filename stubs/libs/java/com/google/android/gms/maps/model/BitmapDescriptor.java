// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

/**
 * A marker image; here it only remembers the drawable resource it was made from.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id (not part of the real class; lets a test see the icon). */
    public int getResourceId() {
        return resourceId;
    }
}
