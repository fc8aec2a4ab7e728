/*
 * Wraps one private SharedPreferences file behind static getters and setters, each tied to a key
 * constant. The file is opened once by init, or lazily by get(), and kept in the static prefs
 * field that every accessor shares. Every setter commits at once, so the value is stored before
 * the setter returns. Reads fall back to fixed defaults when a key was never written, for example
 * the server addresses and the update interval.
 */
package com.renrador.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrador.android.application.MaxTrack;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own settings, kept in the private preferences file "maxtrack_prefs". "push" and
 * "locale" are not here: they live in the default preferences, where SettingsFragment and
 * MaxTrack read them. The file "MainActivity" belongs to GcmHelper and is not used.
 */
public class Prefs {
    private static final String PREFS_NAME = "maxtrack_prefs";

    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String USER_HASH = "user_hash";
    private static final String USER_HASH_TIMESTAMP = "user_hash_timestamp";
    private static final String APP_VERSION = "app_version";
    private static final String IP1 = "ip1";
    private static final String IP2 = "ip2";
    // The /signup token; RetrofitCustomClient sends it in its "token" header.
    private static final String TOKEN = "token";
    private static final String ACTIVE_FLEET = "active_fleet";
    private static final String UPDATE_INTERVAL = "update_interval";
    private static final String HINTS_VISIBLE = "hints_visible";
    private static final String IS_LOAD = "is_load";
    private static final String OPEN_MONITORING = "open_monitoring";
    private static final String STATUS_CODE = "status_code";
    private static final String UPDATE_TYPE = "update_type";
    private static final String ACCESS = "access";

    /** Used until the settings screen stores other addresses. */
    public static final String DEFAULT_IP1 = "http://127.0.0.1:8081";
    public static final String DEFAULT_IP2 = "http://127.0.0.1:8080";
    /** Seconds between two /positions requests. */
    public static final int DEFAULT_UPDATE_INTERVAL = 30;

    /**
     * Null until init runs; get() fills it on first use.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is used so that the preferences never keep a reference to an
        // activity passed in here.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every accessor goes through here, so none of them needs init to have run first.
     */
    private static SharedPreferences get() {
        if (prefs == null) {
            // Called before MaxTrack.onCreate reached init: use the application context.
            init(MaxTrack.getContext());
        }
        return prefs;
    }

    /**
     * Shared by the String setters. commit writes synchronously, and its boolean result is not
     * checked.
     */
    private static void putString(String key, String value) {
        get().edit().putString(key, value).commit();
    }

    public static String getUserName() {
        return get().getString(USER_NAME, "");
    }

    public static void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public static String getPassword() {
        return get().getString(PASSWORD, "");
    }

    public static void setPassword(String password) {
        putString(PASSWORD, password);
    }

    /** The session hash of the second server; "" when logged out, never null. */
    public static String getUserHash() {
        String hash = get().getString(USER_HASH, "");
        return hash == null ? "" : hash;
    }

    /** Saving "" logs out: the tariff shares of that login are dropped as well. */
    public static void saveUserHash(String hash) {
        // One editor is used, so the new hash and the removed shares are committed together.
        SharedPreferences.Editor editor = get().edit();
        editor.putString(USER_HASH, hash == null ? "" : hash);
        // null and "" both count as logging out; null is stored as "".
        if (hash == null || hash.isEmpty()) {
            editor.remove(ACCESS);
        }
        editor.commit();
    }

    public static void saveUserHashTimestamp(long timestamp) {
        get().edit().putLong(USER_HASH_TIMESTAMP, timestamp).commit();
    }

    public static String getAppVersion() {
        return get().getString(APP_VERSION, "");
    }

    public static void setAppVersion(String version) {
        putString(APP_VERSION, version);
    }

    /** The first server: /signup, /positions and the report files. */
    public static String getIp1() {
        return get().getString(IP1, DEFAULT_IP1);
    }

    public static void setIp1(String ip) {
        putString(IP1, ip);
    }

    /** The second server: the ?module= API. */
    public static String getIp2() {
        return get().getString(IP2, DEFAULT_IP2);
    }

    public static void setIp2(String ip) {
        putString(IP2, ip);
    }

    /** Stores the /signup token (same key as setHashCode). */
    public static void saveToken(String token) {
        putString(TOKEN, token);
    }

    /** Stores the /signup token that json.Api fetched (same key as saveToken). */
    public static void setHashCode(String token) {
        putString(TOKEN, token);
    }

    public static String getToken() {
        return get().getString(TOKEN, "");
    }

    public static int getActiveFleet() {
        // -1 when no fleet was ever saved.
        return get().getInt(ACTIVE_FLEET, -1);
    }

    public static void saveActiveFleet(int fleetId) {
        get().edit().putInt(ACTIVE_FLEET, fleetId).commit();
    }

    /** Seconds. */
    public static int getUpdateInterval() {
        return get().getInt(UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
    }

    public static void setUpdateInterval(int seconds) {
        get().edit().putInt(UPDATE_INTERVAL, seconds).commit();
    }

    public static boolean getHintsVisible() {
        // Hints show until the user turns them off.
        return get().getBoolean(HINTS_VISIBLE, true);
    }

    public static void setHintsVisible(boolean visible) {
        get().edit().putBoolean(HINTS_VISIBLE, visible).commit();
    }

    /** True while the monitoring map should fit its camera to the cars. */
    public static boolean getIsLoad() {
        return get().getBoolean(IS_LOAD, false);
    }

    public static void saveIsLoad(boolean isLoad) {
        get().edit().putBoolean(IS_LOAD, isLoad).commit();
    }

    public static void setOpenMonitoring(boolean open) {
        get().edit().putBoolean(OPEN_MONITORING, open).commit();
    }

    /** The last HTTP status code as text; "0" before any request. */
    public static String getStatusCode() {
        return get().getString(STATUS_CODE, "0");
    }

    public static void setStatusCode(String statusCode) {
        putString(STATUS_CODE, statusCode);
    }

    /** "normal", "force" or "" when none is known. */
    public static String getUpdateType() {
        return get().getString(UPDATE_TYPE, "");
    }

    /** Remembers one tariff share id of the logged-in user. */
    public static void addAccess(Integer shareId) {
        // The set returned by getStringSet must not be modified, so a copy is changed and written
        // back. A null shareId is stored as the text "null".
        Set<String> access = new HashSet<>(get().getStringSet(ACCESS, new HashSet<String>()));
        access.add(String.valueOf(shareId));
        get().edit().putStringSet(ACCESS, access).commit();
    }

    public static boolean getAccess(Integer shareId) {
        // Ids are compared as text: share 5 matches the stored "5". After a logout, saveUserHash
        // has removed the set, so every id answers false.
        return get().getStringSet(ACCESS, new HashSet<String>()).contains(String.valueOf(shareId));
    }
}
