/*
 * Dashboard response model, annotated for Gson and ORMLite. It holds an array of Day entries, a
 * summary item from the "allinfo" key and update message, type and version strings. The summary
 * can be replaced through its setter.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.renrador.android.model.DashboardItem;
import com.renrador.android.model.Day;

import java.util.Arrays;
import java.util.List;

public class DashboardResult {

    /**
     * ORMLite stores the whole array as one serialized blob, so Day must be Serializable.
     */
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Day[] data;

    @Expose
    @SerializedName("allinfo")
    @DatabaseField
    private DashboardItem summaryInfo;

    @Expose
    @SerializedName("update_message")
    public String update_message;

    @Expose
    @SerializedName("update_type")
    String update_type;

    @Expose
    @SerializedName("update_version")
    String update_version;

    public List<Day> getData() {
        // Arrays.asList returns a fixed-size view backed by the array, so add and remove throw.
        // The result is null when no data was parsed.
        return data != null ? Arrays.asList(data) : null;
    }

    public DashboardItem getSummaryInfo() {
        return summaryInfo;
    }

    public void setSummaryInfo(DashboardItem summaryInfo) {
        this.summaryInfo = summaryInfo;
    }

    public String getUpdate_message() {
        return update_message;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public String getUpdate_version() {
        return update_version;
    }
}
