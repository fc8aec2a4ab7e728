/*
 * Login response model parsed by Gson. It carries the user hash and id, the language, the main
 * fleet and its subfleets as CarFleetTariff entries, the groups, and update message, type and
 * version strings. Snake-case JSON keys such as "userhash" and "mainfleet" map to camel-case
 * fields through SerializedName. Keys missing from the reply leave their fields null.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrador.android.model.Group;
import com.renrador.android.model.JsonResult;

import java.util.List;

public class LoginResult extends JsonResult {

    @Expose
    @SerializedName("userhash")
    String userHash;

    @Expose
    @SerializedName("userid")
    String userId;

    /**
     * No SerializedName here, so the JSON key must be exactly "subfleets".
     */
    @Expose
    List<CarFleetTariff> subfleets;

    @Expose
    String lang;

    /**
     * Has the same shape as each subfleet entry: a fleet, its cars, a user count and a tariff.
     */
    @Expose
    @SerializedName("mainfleet")
    CarFleetTariff mainCarFleetTariff;

    @Expose
    List<Group> groups;

    /**
     * These update keys match those in DashboardResult; update_message is public, while the other
     * two are package-private.
     */
    @Expose
    @SerializedName("update_message")
    public String update_message;

    @Expose
    @SerializedName("update_type")
    String update_type;

    @Expose
    @SerializedName("update_version")
    String update_version;

    public List<CarFleetTariff> getSubfleets() {
        return subfleets;
    }

    public String getUserHash() {
        return userHash;
    }

    public String getUserId() {
        return userId;
    }

    public String getLang() {
        return lang;
    }

    public CarFleetTariff getMainCarFleetTariff() {
        return mainCarFleetTariff;
    }

    public List<Group> getGroups() {
        return groups;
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
