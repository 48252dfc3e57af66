/*
 * Formats times for display and dates for transfer. formatTime picks a relative text from the age
 * of a timestamp and falls back to a calendar date. The two formatDuration overloads share one
 * rounding path. formatDate and parseDate use the same yyyy-MM-dd pattern in Locale.US, so one
 * reads back what the other writes.
 */
package com.alronor.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time and duration texts.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A post or comment time: "just now" under a minute, "N min ago" under an hour, "N h ago" under
     * a day, "MM-dd" within this year, else "yyyy-MM-dd".
     */
    public static String formatTime(long timeMillis) {
        // A time in the future gives a negative elapsed value, so it also reads "just now".
        long elapsed = System.currentTimeMillis() - timeMillis;
        if (elapsed < MINUTE) {
            return "just now";
        } else if (elapsed < HOUR) {
            // Integer division rounds down, so 119 seconds ago shows as 1 min ago.
            return (elapsed / MINUTE) + " min ago";
        } else if (elapsed < DAY) {
            return (elapsed / HOUR) + " h ago";
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        String pattern = now.get(Calendar.YEAR) == time.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time.getTime());
    }

    /**
     * A media length in milliseconds (MediaStore) as "m:ss".
     */
    public static String formatDuration(long durationMillis) {
        // Adding 500 rounds to the nearest second: 1499 ms gives 0:01 and 61500 ms gives 1:02.
        // Minutes are not wrapped, so 3725000 ms gives 62:05.
        long seconds = (durationMillis + 500) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A media length in seconds (video/audio metadata) as "m:ss".
     */
    public static String formatDuration(double durationSeconds) {
        // Seconds are turned into milliseconds first; 2.6 s gives 2600 ms and then 0:03.
        return formatDuration(Math.round(durationSeconds * 1000));
    }

    /**
     * A birthday as sent to the server: "yyyy-MM-dd".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * A date written by formatDate; today when the text can't be read.
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            // Text that cannot be read gives the current moment instead of null.
            return new Date();
        }
    }

    /**
     * A birthday as shown: "yyyy/MM/dd".
     */
    public static String formatDisplayDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }
}
