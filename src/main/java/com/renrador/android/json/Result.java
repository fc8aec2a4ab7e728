/*
 * Three status fields filled by Gson and read through getters; there are no setters, so they
 * change only by parsing a reply.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;

/**
 * Common part of the server's json replies. success comes as text ("true"/"false"; a JSON boolean
 * is read as the same text), error is the server's error code (e.g. "ses") and message its text.
 */
public class Result {

    /**
     * Held as text, so callers compare strings rather than test a boolean.
     */
    @Expose
    String success;

    @Expose
    String error;

    @Expose
    String message;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
