/*
 * getHelper returns whatever the last setHelper stored, and null before the first call; setHelper
 * gets the helper from OrmLite's OpenHelperManager.
 */
package com.renrador.android.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Holds the process-wide DatabaseHelper, set once by MaxTrack.onCreate.
 */
public class HelperFactory {
    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
