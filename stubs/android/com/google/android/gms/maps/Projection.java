/*
 * Only getVisibleRegion is offered here; the real Projection's toScreenLocation and
 * fromScreenLocation are absent.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps' Projection: the visible region worked out from the camera (target,
 * zoom) and the map view's size in Web-Mercator, where the world is 256 px x 2^zoom wide. Also
 * holds the Mercator helpers that CameraUpdate uses (world coordinates in [0, 1]).
 */
public final class Projection {

    static final double TILE_SIZE = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = TILE_SIZE * Math.pow(2, camera.zoom);
        double cx = worldX(camera.target.longitude) * scale;
        double cy = worldY(camera.target.latitude) * scale;
        double north = latitude(Math.max(0, cy - height / 2.0) / scale);
        double south = latitude(Math.min(scale, cy + height / 2.0) / scale);
        double west;
        double east;
        if (width >= scale) {
            west = -180.0;
            east = 180.0;
        } else {
            west = longitude((cx - width / 2.0) / scale);
            east = longitude((cx + width / 2.0) / scale);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** Longitude to world x in [0, 1]. */
    static double worldX(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    /** Latitude to world y in [0, 1], 0 at the north edge. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** World x to longitude; values outside [0, 1] are wrapped by LatLng. */
    static double longitude(double x) {
        return (x - 0.5) * 360.0;
    }

    /** World y to latitude. */
    static double latitude(double y) {
        return 90.0 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }
}
