/*
 * Gathers unrelated static helpers: reading the language setting from the default preferences,
 * converting dp to pixels with the display density, stretching a ListView to its content's height,
 * and choosing a device id with a fallback. None of them keeps state between calls.
 */
package com.renrador.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrador.android.application.MaxTrack;

/**
 * Small helpers: the chosen app language, dp to pixels, list height, device id.
 */
public class Utility {

    /** The language chosen in the settings ("ru" or "en"), read as MaxTrack.setLocale reads it. */
    public static String getAppLang() {
        // Defaults to "ru" when the setting was never saved.
        return PreferenceManager.getDefaultSharedPreferences(MaxTrack.getContext())
                .getString("locale", "ru");
    }

    public static int convertDpToPixel(float dp, Context context) {
        // applyDimension multiplies by the display density: 8 dp at density 2.0 is 16.0, which
        // rounds to 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Makes the list as tall as all of its rows and dividers, so it shows every item without
     * scrolling, and returns that height in pixels.
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // Rows are measured against the list's current width. The height spec is UNSPECIFIED, so
        // each row reports its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is created for each row (no convertView), so the adapter builds every
            // row once here.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: 3 rows of 48 px with a 2 px divider give 144 + 2 × 2 =
        // 148 px. An empty adapter gives 0.
        totalHeight += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null) {
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
        // A layout pass is requested even without layout params, though the height is then only
        // returned and not applied.
        listView.requestLayout();
        return totalHeight;
    }

    /** The phone's IMEI when the app may read it, else the device's Android id, else "". */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                id = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            // No READ_PHONE_STATE permission, or not allowed on this Android version.
        }
        // An empty id counts as missing, the same as null.
        if (id == null || id.isEmpty()) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        // Never null: callers get "" when both sources fail.
        return id == null ? "" : id;
    }
}
