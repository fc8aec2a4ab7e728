package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/**
 * Stand-in for maps-utils' ClusterRenderer: draws the clusters ClusterManager computed.
 */
public interface ClusterRenderer<T extends ClusterItem> {

    /** Called with every cluster (including one-item ones) after each clustering. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** Called when the renderer is set on a ClusterManager. */
    void onAdd();

    /** Called when the renderer is replaced; removes what it drew. */
    void onRemove();
}
