/*
 * Filled through the setters, then serialized by Gson as the /signup body.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /signup: user name, md5 of the password and a device id, under the same keys
 * json.Api sends ("user", "hash", "uid").
 */
public class ClientLoginRequest {

    @Expose
    String user;

    @Expose
    String hash;

    /**
     * The Java name is uuid but the JSON key is fixed as "uid", so renaming the field does not
     * change what is sent.
     */
    @Expose
    @SerializedName("uid")
    String uuid;

    public void setUser(String user) {
        this.user = user;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
