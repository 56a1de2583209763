/*
 * Computes and formats dates with java.util.Calendar in the default time zone, and renders text
 * with a fixed US locale. Each call creates its own Calendar or SimpleDateFormat, so the methods
 * share no state.
 */
package com.cylavel.common.lang;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date helpers in the device's time zone. */
public final class DateUtils {
    private DateUtils() {
    }

    /** Midnight at the start of today. */
    public static Date startOfToday() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is set rather than HOUR, so the result is midnight whether the current time
        // is before or after noon.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date addDays(Date date, long days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // days is narrowed to int; adding to DAY_OF_MONTH carries into the month and year, so Jan
        // 31 plus 1 gives Feb 1, and a negative count moves back.
        c.add(Calendar.DAY_OF_MONTH, (int) days);
        return c.getTime();
    }

    /** The hour of the day, 0 to 23. */
    public static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Like "Mar 5, 2024". */
    public static String formatMonth(Date date) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
    }

    /** Like "03/05/2024". */
    public static String formatDayOfYear(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    /** Like "20240305143000". */
    public static String formatTimestamp(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
    }

    /**
     * The day of the month with its English ordinal suffix ("1st", "22nd"), or
     * {@code lastDayText} when the date is the last day of its month.
     */
    public static String ordinalSuffix(Date date, String lastDayText) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // getActualMaximum gives the length of that date's own month, so Apr 30, or Feb 29 in a
        // leap year, yields lastDayText instead of a number.
        if (day == c.getActualMaximum(Calendar.DAY_OF_MONTH))
            return lastDayText;
        String suffix;
        // 11 to 13 are checked first because they end in 1, 2 or 3 but take "th": 11 gives "11th",
        // 21 gives "21st" and 23 gives "23rd".
        if (day >= 11 && day <= 13)
            suffix = "th";
        else if (day % 10 == 1)
            suffix = "st";
        else if (day % 10 == 2)
            suffix = "nd";
        else if (day % 10 == 3)
            suffix = "rd";
        else
            suffix = "th";
        return day + suffix;
    }
}
