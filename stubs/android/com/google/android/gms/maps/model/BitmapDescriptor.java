package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' BitmapDescriptor: remembers what a marker icon was made from (a
 * bitmap, a drawable resource or a default-marker hue) so that tests can read it back.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource given to fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The hue given to defaultMarker, else NaN. */
    public float getHue() {
        return hue;
    }
}
