/*
 * Unlike json.Result, success here is a real boolean, so a reply without it reads as false.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

/**
 * Common part of the login-type replies: a boolean success, the server's error code and message.
 */
public class JsonResult {

    @Expose
    boolean success;

    @Expose
    String error;

    @Expose
    String message;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
