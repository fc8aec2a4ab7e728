/*
 * Wraps LocationManager for one listener. The constructor gets the service from the application
 * context and converts the interval to milliseconds. startUpdates registers the listener with each
 * available provider, and stopUpdates removes it from all of them in one call. The started flag
 * keeps the two balanced.
 */
package com.renrador.android.utils;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Feeds a LocationListener from the GPS and network providers of LocationManager between
 * startUpdates and stopUpdates. Fixes arrive on the main thread.
 */
public class LocationProvider {

    private static final String TAG = "LocationProvider";

    private final LocationManager locationManager;
    private final long minTimeMs;
    private final LocationListener listener;
    private boolean started;

    /**
     * @param minIntervalSeconds the least time between two fixes, in seconds
     */
    public LocationProvider(Context context, int minIntervalSeconds, LocationListener listener) {
        // The application context keeps no Activity alive; getSystemService can return null, which
        // startUpdates checks.
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // E.g. 30 seconds gives 30000 ms.
        this.minTimeMs = TimeUnit.SECONDS.toMillis(minIntervalSeconds);
        this.listener = listener;
    }

    /**
     * Registers the listener with every present provider among GPS and network. A second call
     * while started does nothing. Without location permission nothing is registered.
     */
    public void startUpdates() {
        if (started || locationManager == null) {
            return;
        }
        // Providers missing from the device are skipped rather than requested, which would fail.
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!providers.contains(provider)) {
                continue;
            }
            try {
                // A minimum distance of 0 means fixes are limited by time only.
                locationManager.requestLocationUpdates(provider, minTimeMs, 0, listener, Looper.getMainLooper());
                // Set as soon as any provider succeeds, so stopUpdates still runs when only one of
                // the two registrations went through.
                started = true;
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider, e);
            }
        }
    }

    /** Unregisters the listener; safe to call when not started. */
    public void stopUpdates() {
        if (!started) {
            return;
        }
        // One call removes the listener from every provider it was registered with.
        locationManager.removeUpdates(listener);
        started = false;
    }
}
