/*
 * One-method listener called with the new number of clusters after it changes.
 */
package com.renrador.android.utils;

/**
 * Told by CarRenderer how many clusters are shown on the map.
 */
public interface ClustersCountListener {

    void onClustersCountChanged(int count);
}
