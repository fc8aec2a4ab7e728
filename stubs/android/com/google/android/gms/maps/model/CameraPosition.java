package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition: the camera's target and zoom (no tilt or bearing).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
