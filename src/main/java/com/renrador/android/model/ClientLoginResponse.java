/*
 * Filled by Gson from the /signup reply; a missing success reads as false and a missing token as
 * null.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

/**
 * Reply of POST /signup: success and the token later calls to the first server send.
 */
public class ClientLoginResponse {

    @Expose
    boolean success;

    @Expose
    String token;

    public boolean isSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }
}
