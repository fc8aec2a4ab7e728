/*
 * Read-only Gson mapping with no setters; distance, times and addresses stay as the server's text.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

/**
 * One track of the day map reply. Times are server date-times, minLatLong/maxLatLong the first
 * and last point as "lat,lng", and path the points as [lat, lng] pairs.
 */
public class Track {

    @Expose
    String minTime;

    @Expose
    String maxTime;

    /**
     * Both coordinates are in one string separated by a comma, so it must be split before the two
     * numbers are parsed.
     */
    @Expose
    String minLatLong;

    @Expose
    String maxLatLong;

    @Expose
    String minAddress;

    @Expose
    String maxAddress;

    @Expose
    String distance;

    /**
     * Each inner array is one point, index 0 latitude and index 1 longitude; the elements are
     * boxed, so a null in the reply stays null.
     */
    @Expose
    Double[][] path;

    public String getMinTime() {
        return minTime;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public String getMinLatLong() {
        return minLatLong;
    }

    public String getMaxLatLong() {
        return maxLatLong;
    }

    public String getMinAddress() {
        return minAddress;
    }

    public String getMaxAddress() {
        return maxAddress;
    }

    public String getDistance() {
        return distance;
    }

    public Double[][] getPath() {
        return path;
    }
}
