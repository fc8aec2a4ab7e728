/*
 * Result subtype for a report file reply.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportFileResult extends Result {


    @Expose
    @SerializedName("repFile")
    private String repFile;


    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings and doubles.
     */
    @Expose
    @SerializedName("table")
    private Object table;

    /**
     * No SerializedName, so the JSON key must be exactly "UserID".
     */
    @Expose
    private int UserID;

    public int getUserID() {
        return UserID;
    }

    public String getRepFile() {
        return repFile;
    }
}
