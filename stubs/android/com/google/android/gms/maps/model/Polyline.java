package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polyline: a line kept by its map in memory, with the points, width
 * and colour copied from its PolylineOptions. Equality is identity.
 */
public final class Polyline {

    private final List<LatLng> points;
    /**
     * Width and points are fixed once the line is added, unlike the real Polyline with its
     * setWidth and setPoints.
     */
    private final float width;
    private int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    /** A copy of the line's points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
