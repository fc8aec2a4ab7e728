/*
 * Checks how TimeUtils formats and parses server times under a fixed ru default locale. The locale
 * is switched once for the whole class, and TimeUtils.init is rerun after each switch, so whatever
 * it prepares matches the locale in force. Dates are built in the default time zone, so the
 * expected texts hold on any machine.
 */
package com.renrador.android.utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {
    /**
     * Holds the machine's locale so it can be put back after the class and other tests see it
     * unchanged.
     */
    private static Locale saved;

    /** The app's own locale (MaxTrack.setLocale defaults to "ru"), the same on every machine. */
    @BeforeClass
    public static void appLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ru"));
        TimeUtils.init();
    }

    @AfterClass
    public static void restoreLocale() {
        Locale.setDefault(saved);
        // Rerun after the restore, so TimeUtils is left as it would be without this class.
        TimeUtils.init();
    }

    private static Date at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so toMills can be compared exactly against a
        // server time that has only seconds.
        calendar.clear();
        // Calendar months count from 0, so month 1 becomes January.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    /** A date as sent to the servers (day; moment) and as shown (report interval, notification). */
    @Test
    public void formatsADate() {
        Date date = at(2024, 1, 5, 21, 7, 9);
        assertEquals("2024-01-05", TimeUtils.toNmDateSendFormat(date));
        assertEquals("2024-01-05 21:07:09", TimeUtils.toNmDateSendFormatWithSeconds(date));
        assertEquals("05.01.2024 21:07", TimeUtils.toReportFormat(date));
        assertEquals("05.01.2024 21:07", TimeUtils.formatToNotificationTime(date));
        // A null date formats to an empty string instead of throwing.
        assertEquals("", TimeUtils.formatToNotificationTime(null));
    }

    /** A server time read back; a car's "no time" text is shown as it is. */
    @Test
    public void readsAServerTime() throws Exception {
        String time = "2024-01-05 21:07:09";
        assertEquals("21:07", TimeUtils.toHoursFromNM(time));
        assertEquals("21:07:09", TimeUtils.nmToHMS(time));
        // The server text is read in the default time zone, the same zone that at() uses.
        assertEquals(at(2024, 1, 5, 21, 7, 9).getTime(), TimeUtils.toMills(time));
        assertEquals("нет времени", TimeUtils.nmToHMS("нет времени"));
    }

    /** Whole minutes between two server times, hours past a day; "" when a time is unreadable. */
    @Test
    public void durationBetweenServerTimes() {
        // The 59 seconds are dropped: 21:00:00 to 22:05:59 is 65 whole minutes, shown as 1ч 05м
        // with the minutes zero-padded.
        assertEquals("1ч 05м", TimeUtils.timeBetweenNMHours("2024-01-05 21:00:00", "2024-01-05 22:05:59"));
        // Across a day the hours keep counting: 25 h 5 min prints as 25:05.
        assertEquals("25:05", TimeUtils.timeBetweenNMHoursNoLetters("2024-01-05 21:00:00", "2024-01-06 22:05:00"));
        // An empty start time gives an empty text rather than an exception.
        assertEquals("", TimeUtils.timeBetweenNMHours("", "2024-01-05 22:05:00"));
    }

    /** The report's "this week" counts back from Monday = 1 to Sunday = 7. */
    @Test
    public void weekStartsOnMonday() {
        // Calendar numbers Sunday 1 and Monday 2; getDayOfWeek shifts this so that Monday is 1 and
        // Sunday is 7.
        assertEquals(1, TimeUtils.getDayOfWeek(Calendar.MONDAY));
        assertEquals(6, TimeUtils.getDayOfWeek(Calendar.SATURDAY));
        assertEquals(7, TimeUtils.getDayOfWeek(Calendar.SUNDAY));
    }
}
