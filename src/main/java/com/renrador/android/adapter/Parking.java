/*
 * A plain holder for a parking spot: its map position and its minimum and maximum times as
 * strings. All three fields are public and set by the constructor.
 */
package com.renrador.android.adapter;

import com.google.android.gms.maps.model.LatLng;

public class Parking {

    public LatLng latLng;
    public String minTime, maxTime;

    public Parking(final LatLng latLng, final String minT, final String maxT) {
        this.latLng = latLng;
        this.minTime = minT;
        this.maxTime = maxT;
    }
}
