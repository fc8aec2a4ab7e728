/*
 * Wraps either a Track or a Parking for one list row; isTrack is true only when a track was given.
 */
package com.renrador.android.adapter;

import com.renrador.android.model.Track;

public class TrackItem {
    public boolean isTrack;
    public Track track;
    public Parking parking;

    public TrackItem(Track track, Parking parking) {
        this.track = track;
        this.parking = parking;
        if (track != null) {
            isTrack = true;
        } else {
            isTrack = false;
        }
    }
}
