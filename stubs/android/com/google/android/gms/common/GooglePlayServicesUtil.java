package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' GooglePlayServicesUtil: Play services count as installed, so the
 * availability check always answers ConnectionResult.SUCCESS.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whatever the device; the real check looks at the installed Play
        // services.
        return ConnectionResult.SUCCESS;
    }

    /**
     * True for the codes a user can fix: service missing (1), update required (2), disabled (3),
     * invalid (9).
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /**
     * A plain dialog naming the error code.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
