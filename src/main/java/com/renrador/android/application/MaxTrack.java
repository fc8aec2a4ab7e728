/*
 * Application subclass that sets up process-wide services once at startup and exposes them through
 * static fields and helpers. onCreate initializes Firebase and Crashlytics and tries a security
 * provider update. It then prepares the time utilities, preferences, database helper, both
 * Retrofit clients and a started Volley queue. Later code reads the host strings, the active fleet
 * and the current activity through static accessors. The version helpers split dotted strings with
 * mySplit.
 */
package com.renrador.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.api.RetrofitCustomClient;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.manager.CGFManager;
import com.renrador.android.model.Fleet;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

public class MaxTrack extends Application {
    public static CGFManager manager;
    public static Context context;
    private static MaxTrack instance;
    public static RequestQueue queue;
    public static Fleet activeFleet;
    private static String host;
    public static boolean boolSettings = false;
    public static boolean boolReport = false;
    public static boolean boolDayMap = false;
    public static boolean boolNotifation = false;
    public static boolean boolClearData = false;
    public static boolean boolUpdateShown = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static OkHttpClient mOkHttpClient;

    public static Context getContext() {
        return context;
    }

    /**
     * Builds the server address from the second stored IP preference plus a trailing slash; Prefs
     * must be initialized first, as onCreate does.
     */
    public static String getHost(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(Prefs.getIp2()).append("/");
        return buffer.toString();
    }


    /**
     * Same as getHost, but built from the first stored IP preference.
     */
    public static String getInitHost(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(Prefs.getIp1()).append("/");
        return buffer.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Enable Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Tries to update the security provider through Play services and to create a TLSv1.2
        // context; any failure is only printed, and startup continues.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        context = getApplicationContext();
        instance = this;

        TimeUtils.init();
        // Prefs is set up before the database helper and HTTP clients, and before any static
        // helper here that reads or writes preferences.
        Prefs.init(this);
        HelperFactory.setHelper(getApplicationContext());
        context = getApplicationContext();
        RetrofitClient.initClient(getApplicationContext());
        RetrofitCustomClient.initClient(getApplicationContext());

        // A disk cache of 10 MiB (1024 * 1024 * 10 bytes) in the app cache directory; the queue is
        // started so that requests added later are dispatched.
        DiskBasedCache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024 * 10);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        queue = new RequestQueue(cache, network);
        queue.start();
    }

    /**
     * Persists the fleet id first, then caches the object; a null value throws before anything is
     * saved.
     */
    public static void setActiveFleet(Fleet value){
        Prefs.saveActiveFleet(value.getId());
        activeFleet = value;
    }

    public static Fleet getActiveFleet(){
        // Loads lazily: first the fleet whose id was saved, otherwise the first stored fleet. An
        // empty table or a database error is caught and printed, and the method returns null.
        if(activeFleet==null){
            try {
                activeFleet = HelperFactory.getHelper().getFleetDao().queryForId(Prefs.getActiveFleet());
                if(activeFleet==null)
                    activeFleet = HelperFactory.getHelper().getFleetDao().queryForAll().get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activeFleet;
    }

    public static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static MaxTrack getInstance(){
        return instance;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        MaxTrack.currentActivity = currentActivity;
    }

    /**
     * Reads the language code stored under "locale" in the default shared preferences, or "ru" if
     * it is unset, and applies it both as the JVM default locale and in the resources'
     * configuration.
     */
    public static void setLocale(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String languageToLoad  = prefs.getString("locale", "ru");
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
    }

    /**
     * Joins the dotted parts and parses them as one number, so "1.2.3" gives 123; a part with
     * non-digits, or an empty input, throws NumberFormatException.
     */
    public static int StringConvertInt(String version){
        String[] parts = mySplit(version, ".");
        String num = "";
        for(String part : parts)
            num = num + part;
        return Integer.parseInt(num);
    }

    // Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a part counts
    // by its leading digits ("42-beta" as 42), and a missing part as 0
    public static int compareVersions(String a, String b) {
        String[] x = mySplit(a == null ? "" : a, ".");
        String[] y = mySplit(b == null ? "" : b, ".");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A part with no leading digits, such as "beta", becomes empty and counts as 0; a run
            // of digits too long for a long makes parseLong throw.
            String p = i < x.length ? x[i].trim().replaceFirst("\\D.*", "") : "";
            String q = i < y.length ? y[i].trim().replaceFirst("\\D.*", "") : "";
            int c = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Splits on a literal separator, not a regex. One separator is appended so that indexOf also
     * finds the end of the last piece: "1.2" becomes "1.2." and yields ["1", "2"]. Empty pieces
     * are kept, so "" gives [""] and "1." gives ["1", ""].
     */
    public static String[] mySplit(final String s, final String splitCharacters) {
        int start = 0;
        final List<String> matchList = new ArrayList<>();
        final String target = s + splitCharacters;
        int end = target.indexOf(splitCharacters);
        while (end != -1) {
            matchList.add(target.substring(start, end));
            start = end + splitCharacters.length();
            end = target.indexOf(splitCharacters, start);
        }
        return matchList.toArray(new String[matchList.size()]);
    }

    /* Provide OkHttpClient with Stetho network interceptor */
    public static okhttp3.OkHttpClient getClient() {
        // Built once on first use and shared afterwards, with 5-second read, connect and write
        // timeouts.
        if (mOkHttpClient == null) {
            mOkHttpClient = new okhttp3.OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .build();
        }
        return mOkHttpClient;
    }
}
