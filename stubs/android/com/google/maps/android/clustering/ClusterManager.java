package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for maps-utils' ClusterManager: holds the items and, on cluster() and on every camera
 * change, groups those lying in the same 100 px square of the Web-Mercator world at the camera's
 * zoom (256 px x 2^zoom wide) into StaticClusters centred on their items' mean, then hands all
 * clusters to the renderer. As the map's marker-click listener it sends clicks on the renderer's
 * markers to the cluster or item click listener. Works synchronously.
 */
public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    private static final double GRID_SIZE = 100.0;

    private final GoogleMap map;
    private final Set<T> items = new LinkedHashSet<T>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Removes the old renderer's markers, then clusters again with the new one. */
    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        renderer.onAdd();
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    /** Groups the items (those without a position are left out) and renders the groups. */
    public void cluster() {
        double scale = 256.0 * Math.pow(2, map.getCameraPosition().zoom);
        Map<String, List<T>> cells = new LinkedHashMap<String, List<T>>();
        for (T item : items) {
            LatLng position = item.getPosition();
            if (position == null) {
                continue;
            }
            long cellX = (long) Math.floor(worldX(position.longitude) * scale / GRID_SIZE);
            long cellY = (long) Math.floor(worldY(position.latitude) * scale / GRID_SIZE);
            String key = cellX + ":" + cellY;
            List<T> cell = cells.get(key);
            if (cell == null) {
                cell = new ArrayList<T>();
                cells.put(key, cell);
            }
            cell.add(item);
        }
        Set<StaticCluster<T>> clusters = new LinkedHashSet<StaticCluster<T>>();
        for (List<T> cell : cells.values()) {
            StaticCluster<T> cluster = new StaticCluster<T>(center(cell));
            for (T item : cell) {
                cluster.add(item);
            }
            clusters.add(cluster);
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // This re-clusters on every camera change. The real manager re-clusters only when the zoom
        // differs from the last camera it saw, at least for algorithms that are not based on the
        // screen.
        cluster();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onMarkerClick(Marker marker) {
        if (renderer instanceof DefaultClusterRenderer) {
            DefaultClusterRenderer<T> defaultRenderer = (DefaultClusterRenderer<T>) renderer;
            Cluster<T> cluster = defaultRenderer.getCluster(marker);
            if (cluster != null) {
                return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
            }
            T item = defaultRenderer.getClusterItem(marker);
            if (item != null) {
                return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
            }
        }
        return false;
    }

    /** A single item's own position, else the mean of the items in world coordinates. */
    private LatLng center(List<T> cell) {
        if (cell.size() == 1) {
            return cell.get(0).getPosition();
        }
        double x = 0;
        double y = 0;
        for (T item : cell) {
            x += worldX(item.getPosition().longitude);
            y += worldY(item.getPosition().latitude);
        }
        x /= cell.size();
        y /= cell.size();
        double latitude = 90.0 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
        return new LatLng(latitude, (x - 0.5) * 360.0);
    }

    private static double worldX(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
