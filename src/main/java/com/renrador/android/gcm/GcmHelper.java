package com.renrador.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renrador.android.MainActivity;
import com.renrador.android.json.LoaderListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps GCM registration. The registration ID and the app version code it was issued for are
 * cached in the SharedPreferences file named after MainActivity's simple name.
 */
public class GcmHelper {
    public static final String TAG = "GcmHelper";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    AtomicInteger msgId = new AtomicInteger();
    Context activity;

    GoogleCloudMessaging gcm;
    String regid;

    public GcmHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * With a non-Activity context, checkPlayServices cannot show the recovery dialog and just
     * returns false.
     */
    public GcmHelper(Context activity) {
        this.activity = activity;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */

    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Only an Activity can host the error dialog. Its result comes back to that
                // Activity under PLAY_SERVICES_RESOLUTION_REQUEST.
                if (activity instanceof Activity) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) activity,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            } else {
                Log.i(TAG, "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true both when no usable ID is stored and when Play Services is unavailable. A true
     * result therefore does not mean registration can succeed.
     */
    public boolean isRegisterRequired() {
        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            regid = getRegistrationId(activity);

            if (regid.isEmpty())
                return true;
            return false;
        }
        return true;
    }

    /**
     * Skips the Play Services check. Returns "" when no ID is stored or the stored one belongs to
     * another app version.
     */
    public String getRegisterKey() {
        gcm = GoogleCloudMessaging.getInstance(activity);
        regid = getRegistrationId(activity);
        if (regid.isEmpty())
            return "";
        return regid;
    }

    /**
     * Exactly one callback reaches a non-null listener. A cached ID arrives synchronously through
     * onSuccess, a new one arrives after the background registration, and missing Play Services
     * gives onError. An SQLException thrown by onSuccess is printed, not rethrown.
     */
    public void register(LoaderListener loaderListener) {
        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices()) {
            regid = getRegistrationId(activity);

            if (regid.isEmpty())
                registerInBackground(loaderListener);
            else {
                if (loaderListener != null)
                    try {
                        loaderListener.onSuccess(regid);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
            }

        } else {
            if (loaderListener != null) {
                loaderListener.onError(new IllegalStateException("play services problem"));
            }
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(final LoaderListener loaderListener) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread. Only
        // IOException is caught, and the listener receives a generic IOException rather than the
        // original one.
        new AsyncTask<Void, Void, String>() {
            private Exception error;

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity);
                    }
                    // Blocking network call, so it must stay off the main thread.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Persist the regID - no need to register again.
                    storeRegistrationId(activity, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    error = ex;

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String result) {
                if (error == null) {
                    if (loaderListener != null)
                        try {
                            loaderListener.onSuccess(regid);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                } else if (loaderListener != null) {
                    loaderListener.onError(new IOException("connection error"));
                }

            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    public void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so the ID is persisted before the background task
        // finishes.
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     * <p/>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve. The checked exception is rethrown
            // unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // Always reads through the helper's own context, whatever context is passed in.
        return activity.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Clears the whole preference file, not just the two GCM keys. Afterwards getRegistrationId
     * returns "" and the next register() contacts GCM again.
     */
    public void unRegister() {
        SharedPreferences prefs = getGcmPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

}
