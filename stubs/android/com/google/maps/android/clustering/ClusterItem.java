package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for maps-utils' ClusterItem: anything with a position that ClusterManager can group.
 */
public interface ClusterItem {
    /**
     * Only the position is required here; the real ClusterItem also declares getTitle and
     * getSnippet.
     */
    LatLng getPosition();
}
