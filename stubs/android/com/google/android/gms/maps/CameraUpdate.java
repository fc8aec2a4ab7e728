package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdate: a pending camera move (a new target, a target and zoom,
 * or bounds with padding) that GoogleMap applies to its camera with the map view's size.
 */
public final class CameraUpdate {

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** zoom NaN keeps the current zoom; bounds non-null fits the bounds instead. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        LatLng newTarget = current.target;
        double newZoom = current.zoom;
        if (bounds != null) {
            double x1 = Projection.worldX(bounds.southwest.longitude);
            double x2 = Projection.worldX(bounds.northeast.longitude);
            if (x2 < x1) {
                x2 += 1.0;
            }
            double top = Projection.worldY(bounds.northeast.latitude);
            double bottom = Projection.worldY(bounds.southwest.latitude);
            double east = bounds.northeast.longitude;
            if (east < bounds.southwest.longitude) {
                east += 360.0;
            }
            double latitude = top == bottom ? bounds.southwest.latitude : Projection.latitude((top + bottom) / 2);
            newTarget = new LatLng(latitude, (bounds.southwest.longitude + east) / 2);
            double availableWidth = Math.max(1, width - 2 * padding);
            double availableHeight = Math.max(1, height - 2 * padding);
            double zoomX = log2(availableWidth / ((x2 - x1) * Projection.TILE_SIZE));
            double zoomY = log2(availableHeight / ((bottom - top) * Projection.TILE_SIZE));
            newZoom = Math.min(zoomX, zoomY);
        } else {
            if (target != null) {
                newTarget = target;
            }
            if (!Float.isNaN(zoom)) {
                newZoom = zoom;
            }
        }
        // The zoom limits are fixed here. The real map takes its limits from the map type and the
        // place shown, and reports them through getMinZoomLevel and getMaxZoomLevel.
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        return new CameraPosition(newTarget, (float) newZoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
