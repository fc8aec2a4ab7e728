/*
 * Lookups by item, cluster or marker go through hash maps, so they depend on those objects' equals
 * and hashCode. A StaticCluster here keeps Object identity, so only the very instance that was
 * drawn is found.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for maps-utils' DefaultClusterRenderer: on each clustering it removes the markers it
 * drew before and adds new ones to the map, one per cluster that shouldRenderAsCluster accepts
 * (after onBeforeClusterRendered) and one per item of the other clusters (after
 * onBeforeClusterItemRendered). No animation, no default cluster icon.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private static final int MIN_CLUSTER_SIZE = 4;
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};

    private final GoogleMap map;
    private final Map<T, Marker> itemMarkers = new HashMap<T, Marker>();
    private final Map<Marker, T> markerItems = new HashMap<Marker, T>();
    private final Map<Cluster<T>, Marker> clusterMarkers = new HashMap<Cluster<T>, Marker>();
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<Marker, Cluster<T>>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /**
     * Empty here, and the constructor keeps only the map. The maps-utils renderer hooks its marker
     * click listeners up to the ClusterManager at this point, while this stub connects no click
     * listeners.
     */
    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
        removeMarkers();
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        removeMarkers();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                clusterMarkers.put(cluster, marker);
                markerClusters.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    itemMarkers.put(item, marker);
                    markerItems.put(marker, item);
                }
            }
        }
    }

    /** Clusters of more than four items are drawn as one marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /**
     * The size itself up to the first bucket (10), else the largest bucket not above the size:
     * 7 gives 7, 15 gives 10, 120 gives 100.
     */
    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size <= BUCKETS[0]) {
            return size;
        }
        int bucket = BUCKETS[0];
        for (int b : BUCKETS) {
            if (size >= b) {
                bucket = b;
            }
        }
        return bucket;
    }

    /** "7" for buckets below 10, else e.g. "10+". */
    protected String getClusterText(int bucket) {
        if (bucket < BUCKETS[0]) {
            return String.valueOf(bucket);
        }
        return bucket + "+";
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /** The marker drawn for item at the last clustering, or null when it is in a cluster marker. */
    public Marker getMarker(T item) {
        return itemMarkers.get(item);
    }

    /** The marker drawn for cluster at the last clustering, or null. */
    public Marker getMarker(Cluster<T> cluster) {
        return clusterMarkers.get(cluster);
    }

    /** The cluster whose marker this is, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }

    /** The item whose marker this is, or null. */
    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    private void removeMarkers() {
        for (Marker marker : markerItems.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        itemMarkers.clear();
        markerItems.clear();
        clusterMarkers.clear();
        markerClusters.clear();
    }
}
