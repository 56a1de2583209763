package com.cylavel.mfm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.joda.time.k;
import org.joda.time.format.a;
import org.joda.time.format.b;

/**
 * Shared formatters, all fixed to Locale.US so output does not depend on the device language.
 */
public class DateFormats {
    // Date patterns
    private static final String LONG_DATE_PATTERN = "MMMM d, yyyy";
    private static final String SHORT_DATE_PATTERN = "MMM d, yyyy";

    // Time/Date formatters
    public static final b longDateFormatter
        = a.a(LONG_DATE_PATTERN).a(Locale.US);

    public static final b shortDateFormatter
        = a.a(SHORT_DATE_PATTERN).a(Locale.US);

    /**
     * SimpleDateFormat instances are not thread-safe; these shared fields should be used from one
     * thread at a time.
     */
    public static final DateFormat longDateFormat
        = new SimpleDateFormat(LONG_DATE_PATTERN, Locale.US);

    public static final DateFormat dateTimeFormat
        = new SimpleDateFormat("MMM d, yyyy, h:mm a", Locale.US);

    public static final b monthYearFormatter
        = a.a("MMMM, yyyy").a(Locale.US);

    public static final b yearFormatter
        = a.a("yyyy").a(Locale.US);

    private static final DateFormat isoDateFormat
        = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final b shortMonthDayFormatter
        = a.a("MMM dd").a(Locale.US);

    private static final b monthDayYearFormatter
        = a.a("MMM dd, yyyy").a(Locale.US);

    public static final DateFormat timeFormat                        = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final DateFormat weekdayDateFormat                 = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
    public static final DateFormat dateTimeLongFormat                = new SimpleDateFormat("MMMM dd, yyyy, hh:mm a", Locale.US);

    private DateFormats() {
    }

    public static String formatDateTimeString(String dateTimeString) {
        return org.joda.time.b_2.a(dateTimeString).a(longDateFormatter);
    }

    /**
     * Converts "yyyy-MM-dd" to long form, e.g. "2020-03-05" becomes "March 5, 2020"; on any parse
     * failure the input is returned unchanged.
     */
    public static String reformatIsoDate(String text) {
        // Reconstruct the date in longDateFormat
        try {
            Date date = isoDateFormat.parse(text);
            text = longDateFormat.format(date);
        }
        catch (Throwable ignored) {
        }

        return text;
    }

    public static String formatDate(Date date) {
        return formatDate(date, longDateFormat);
    }

    public static String formatDate(Date date, DateFormat dateFormat) {
        return dateFormat.format(date);
    }

    public static String formatLocalDate(k date) {
        return formatLocalDate(date, longDateFormatter);
    }

    public static String formatLocalDate(k date, b dateFormatter) {
        return date.a(dateFormatter);
    }

    public static String formatDateTime(org.joda.time.b_2 dateTime) {
        return formatDateTime(dateTime, longDateFormatter);
    }

    public static String formatDateTime(org.joda.time.b_2 dateTime, b dateTimeFormatter) {
        return dateTime.a(dateTimeFormatter);
    }

    /**
     * Although marked nullable, a null date is passed on for formatting; formatLocalDateOrEmpty
     * does the null check.
     */
    public static String formatShortDate(@Nullable k date) {
        return formatLocalDate(date, shortDateFormatter);
    }

    public static String formatLocalDateOrEmpty(@Nullable k date) {
        return date == null ? "" : formatShortDate(date);
    }

    /**
     * Dates in the current year omit the year, e.g. "Mar 05", otherwise "Mar 05, 2019".
     */
    public static b selectMonthDayFormat(int dateYear) {
        return dateYear == k.a().f() ? shortMonthDayFormatter : monthDayYearFormatter;
    }

    public static k toLocalDate(Date date) {
        return date != null ? k.a(date) : null;
    }

    public static k toLocalDate(Calendar date) {
        return date != null ? k.a(date) : null;
    }

    /**
     * Returns null for null input, mirroring toLocalDate.
     */
    public static Calendar toCalendar(k date) {
        if(date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date.e());
        return cal;
    }



}
