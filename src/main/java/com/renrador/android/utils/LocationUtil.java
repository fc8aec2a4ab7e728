/*
 * Gives the distance along the earth's surface between two latitude/longitude pairs, treating the
 * earth as a sphere of EARTH_RADIUS. The class holds only static members and cannot be
 * instantiated.
 */
package com.renrador.android.utils;

public class LocationUtil {

    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000;

    private LocationUtil() {
    }

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // a is the squared half-chord, and atan2 keeps the angle accurate for very close points.
        // For one degree of latitude, a ≈ 7.615e-5 and the angle ≈ 0.017453 rad, which times
        // 6371000 gives about 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
