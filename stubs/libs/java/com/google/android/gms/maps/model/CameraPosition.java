// Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), written for this project:
// only the members the app uses, keeping in plain fields what the real map would draw.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: target, zoom, tilt and bearing (degrees clockwise from north, kept in
 * [0, 360) as in the real class).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // Unlike the real class, this stub rejects neither a null target nor a tilt outside [0,
        // 90].
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = (bearing % 360.0f + 360.0f) % 360.0f;
    }
}
