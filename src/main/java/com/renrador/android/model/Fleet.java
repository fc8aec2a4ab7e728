/*
 * Fleet record read from JSON and stored by ORMLite, keyed by its integer id, with the untildate
 * and users keys mapped to untilDate and userCount. objectCount is neither exposed nor a database
 * column, so it lives only in memory and is filled only through setObjectCount.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Fleet {
    @DatabaseField(id = true, unique = true)
    @Expose
    int id;
    @Expose
    @DatabaseField
    String name;
    @Expose
    @DatabaseField
    @SerializedName("untildate")
    String untilDate;
    @DatabaseField
    @Expose
    @SerializedName("users")
    int userCount;
    long objectCount;

    public long getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(long objectCount) {
        this.objectCount = objectCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUntilDate() {
        return untilDate;
    }
}
