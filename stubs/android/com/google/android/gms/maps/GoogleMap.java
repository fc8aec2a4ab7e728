package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap: keeps markers, polylines, map type, UI settings, the
 * my-location flag, the listeners and a camera in memory; no rendering. Camera updates apply at
 * once; like the real map, the camera-change listener (and a CancelableCallback's onFinish) is
 * called afterwards from the main looper, once per move, with the camera as it was after that
 * move. The map also reports its camera once each time its view is first laid out, ahead of
 * whatever the main looper holds then, as a device reports it long before a server's reply.
 * getMarkers, getPolylines, performMarkerClick and performMapClick are extras for tests.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private int width;
    private int height;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission is checked here. The real call throws SecurityException unless a location
        // permission has been granted.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, viewWidth(), viewHeight());
        postCameraChange(false);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // Since moves do not animate here, onCancel is never called. The real map calls it
            // when another camera move interrupts the animation.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Stand-in extra: the markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Stand-in extra: the polylines now on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /**
     * Stand-in extra: a tap on a marker. When no listener consumes it (returns true), the map
     * does its default and centres the camera on the marker. Returns whether it was consumed.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            // The real default also opens the marker's info window, but no info window exists in
            // this stub.
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return consumed;
    }

    /** Stand-in extra: a tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** Called by SupportMapFragment's view when its size changes. */
    void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Posts one camera-change call with the current camera to whichever listener is set then; first
     * puts it at the front of the main looper's queue.
     */
    void postCameraChange(boolean first) {
        final CameraPosition position = camera;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                }
            }
        };
        if (first) {
            handler.postAtFrontOfQueue(report);
        } else {
            handler.post(report);
        }
    }

    /** A view not laid out yet counts as 1080x1920. */
    private int viewWidth() {
        // The real map rejects a width-less newLatLngBounds update made before layout with
        // IllegalStateException. Here an unsized view is simply treated as 1080x1920, so such an
        // update always succeeds.
        return width > 0 && height > 0 ? width : 1080;
    }

    private int viewHeight() {
        return width > 0 && height > 0 ? height : 1920;
    }
}
