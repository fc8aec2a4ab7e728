/*
 * Holds the fields of the version-check reply and exposes them only through getters; there are no
 * setters.
 */
package com.renrador.android.utils;

/**
 * The `update_ver` reply: the newest app version, how urgent the update is ("normal" or "force")
 * and the text to show.
 */
public class UpdateDialog {
    /**
     * Fields that a reply leaves out stay false or null.
     */
    private boolean success;
    private String error;
    private String update_version;
    private String update_type;
    private String update_message;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getUpdate_version() {
        return update_version;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public String getUpdate_message() {
        return update_message;
    }
}
