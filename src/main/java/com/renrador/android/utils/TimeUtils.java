/*
 * Converts between Date values and the text forms that the servers and the screens use, with one
 * SimpleDateFormat per form kept in static fields. SimpleDateFormat keeps state while parsing and
 * formatting, so every use of a format happens under the class lock. init takes the same lock, so
 * a rebuild never swaps a format in the middle of a use. Server forms use Locale.ROOT so their
 * text does not follow the device language. Display forms use the default locale captured at the
 * last init.
 */
package com.renrador.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time conversions. "NM" times are the servers' date-time text, "yyyy-MM-dd HH:mm:ss" in
 * the device's time zone. init() rebuilds the formats, so a changed locale or time zone is used.
 */
public class TimeUtils {
    public static final String NM_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The servers' date-time format; DateDeserialize parses with it. */
    public static SimpleDateFormat nmFormatHours = new SimpleDateFormat(NM_FORMAT, Locale.ROOT);
    private static SimpleDateFormat sendFormat;
    private static SimpleDateFormat reportFormat;
    private static SimpleDateFormat hoursFormat;
    private static SimpleDateFormat hmsFormat;
    private static SimpleDateFormat notificationFormat;

    static {
        // The formats are ready before any static method runs; later init calls only replace them.
        init();
    }

    public static synchronized void init() {
        // Rebuilt as well, so parsing also follows a changed default time zone.
        nmFormatHours = new SimpleDateFormat(NM_FORMAT, Locale.ROOT);
        // A day as the server takes it in "dt".
        sendFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        // Display formats read Locale.getDefault() now, so a later locale change needs another
        // init.
        reportFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        hoursFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        hmsFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        notificationFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    }

    /**
     * Holds the class lock only while parsing; toHoursFromNM and nmToHMS take the lock again to
     * format.
     */
    private static synchronized Date parseNM(String time) throws ParseException {
        return nmFormatHours.parse(time);
    }

    /** A day for the server, "yyyy-MM-dd" (no time, no seconds). */
    public static synchronized String toNmDateSendFormat(Date date) {
        return sendFormat.format(date);
    }

    /** A moment for the server, "yyyy-MM-dd HH:mm:ss". */
    public static synchronized String toNmDateSendFormatWithSeconds(Date date) {
        return nmFormatHours.format(date);
    }

    /** "dd.MM.yyyy HH:mm", as the report criteria show an interval's ends. */
    public static synchronized String toReportFormat(Date date) {
        return reportFormat.format(date);
    }

    /** "HH:mm" of a server time; text that is not a server time is returned unchanged. */
    public static String toHoursFromNM(String time) {
        // Any exception is caught, so a null text also comes back unchanged, as null.
        try {
            Date date = parseNM(time);
            synchronized (TimeUtils.class) {
                return hoursFormat.format(date);
            }
        } catch (Exception e) {
            return time;
        }
    }

    /** "HH:mm:ss" of a server time; text that is not a server time is returned unchanged. */
    public static String nmToHMS(String time) {
        try {
            Date date = parseNM(time);
            synchronized (TimeUtils.class) {
                return hmsFormat.format(date);
            }
        } catch (Exception e) {
            return time;
        }
    }

    /** Millis since the epoch of a server time. */
    public static long toMills(String time) throws ParseException {
        // Unlike the formatters, an unreadable text raises ParseException to the caller.
        return parseNM(time).getTime();
    }

    /** Duration from one server time to another with unit letters, e.g. "1ч 05м"; "" if unreadable. */
    public static String timeBetweenNMHours(String from, String to) {
        // -1 marks unreadable text; when to comes before from, the result is 0 minutes.
        long minutes = minutesBetween(from, to);
        if (minutes < 0) {
            return "";
        }
        return String.format(Locale.ROOT, "%dч %02dм", minutes / 60, minutes % 60);
    }

    /** Duration from one server time to another as "H:MM", e.g. "1:05"; "" if unreadable. */
    public static String timeBetweenNMHoursNoLetters(String from, String to) {
        long minutes = minutesBetween(from, to);
        if (minutes < 0) {
            return "";
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60);
    }

    private static long minutesBetween(String from, String to) {
        try {
            long millis = parseNM(to).getTime() - parseNM(from).getTime();
            // A negative span is clamped to 0, and integer division drops the seconds. From
            // 08:00:00 to 09:05:59 is 65 minutes, printed as "1ч 05м" above and "1:05" below.
            return Math.max(0, millis) / 60000L;
        } catch (Exception e) {
            return -1;
        }
    }

    /** "dd.MM.yyyy HH:mm" of a notification's date; "" without a date. */
    public static synchronized String formatToNotificationTime(Date date) {
        if (date == null) {
            return "";
        }
        return notificationFormat.format(date);
    }

    /** Calendar.DAY_OF_WEEK (Sunday = 1) to a day of the week counted from Monday = 1 to Sunday = 7. */
    public static int getDayOfWeek(int calendarDay) {
        // Sunday 1 gives (1+5)%7+1 = 7, Monday 2 gives 7%7+1 = 1, and Saturday 7 gives 12%7+1 = 6.
        return (calendarDay + 5) % 7 + 1;
    }
}
