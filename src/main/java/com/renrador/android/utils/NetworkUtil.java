/*
 * Reports whether the device has a connected active network, and answers false whenever the
 * context, the connectivity service or the active network is missing.
 */
package com.renrador.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check, the same one RequestTask makes before a request.
 */
public class NetworkUtil {

    public static boolean isConnectedToInternet(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network may still be connecting, so isConnected decides the answer.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
