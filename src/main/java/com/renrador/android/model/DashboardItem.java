/*
 * Mapped by Gson from the reply and stored by OrmLite. move, stop and both speeds stay as the
 * server's text, while count and km are numbers.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The dashboard reply's "allinfo": number of tracks, time moving and stopped, top and average
 * speed, and the distance in km.
 */
@DatabaseTable
public class DashboardItem {

    @DatabaseField(id = true)
    String id;

    @Expose
    @DatabaseField
    int count;

    @Expose
    @DatabaseField
    String move;

    @Expose
    @DatabaseField
    String stop;

    @Expose
    @DatabaseField
    String maxSpeed;

    @Expose
    @DatabaseField
    String avgSpeed;

    /**
     * Boxed, so a reply without km leaves null rather than 0.
     */
    @Expose
    @DatabaseField
    Double km;

    public int getCount() {
        return count;
    }

    public String getMove() {
        return move;
    }

    public String getStop() {
        return stop;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public Double getKm() {
        return km;
    }
}
