/*
 * Small static helpers for building requests: md5 passes straight through to Strings.getMD5, and
 * serializeCars joins car ids.
 */
package com.renrador.android.goodphoton.util;

import com.renrador.android.model.Car;

import java.util.List;

/**
 * Request helpers: the password hash the first server checks and the car list the reports take.
 */
public class Utils {

    /** Lower-case hex MD5 of the UTF-8 text, as Strings.getMD5 computes it. */
    public static String md5(String text) {
        return Strings.getMD5(text);
    }

    /** Car ids joined with commas, e.g. "12,7"; "" for no cars (as ReportCriteriaFragment.serializeCars). */
    public static String serializeCars(List<Car> cars) {
        // A comma goes before every id but the first, so one car gives "12" with no trailing
        // comma; a null list throws NullPointerException in the loop.
        StringBuilder sb = new StringBuilder();
        for (Car car : cars) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(car.getId());
        }
        return sb.toString();
    }
}
