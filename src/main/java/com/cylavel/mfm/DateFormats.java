/*
 * Shared US-locale date patterns and formatters, for both Joda-Time and java.text, plus static
 * helpers that use them. The single-argument format methods fall back to the long "month-name day,
 * year" pattern; the two-argument forms take whichever formatter the caller passes.
 * reformatIsoDate turns ISO day strings into that long form and returns its input unchanged when
 * parsing fails. The conversion helpers move between Date, Calendar and Joda LocalDate, and a null
 * input gives a null result.
 */
package com.cylavel.mfm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class DateFormats {
    // Date patterns
    private static final String LONG_DATE_PATTERN = "MMMM d, yyyy";
    /**
     * Abbreviated month name, otherwise the same as the long pattern.
     */
    private static final String SHORT_DATE_PATTERN = "MMM d, yyyy";

    // Time/Date formatters
    public static final DateTimeFormatter longDateFormatter
        = DateTimeFormat.forPattern(LONG_DATE_PATTERN).withLocale(Locale.US);

    public static final DateTimeFormatter shortDateFormatter
        = DateTimeFormat.forPattern(SHORT_DATE_PATTERN).withLocale(Locale.US);

    public static final DateFormat longDateFormat
        = new SimpleDateFormat(LONG_DATE_PATTERN, Locale.US);

    public static final DateFormat dateTimeFormat
        = new SimpleDateFormat("MMM d, yyyy, h:mm a", Locale.US);

    public static final DateTimeFormatter monthYearFormatter
        = DateTimeFormat.forPattern("MMMM, yyyy").withLocale(Locale.US);

    public static final DateTimeFormatter yearFormatter
        = DateTimeFormat.forPattern("yyyy").withLocale(Locale.US);

    /**
     * Parses ISO day strings of the form year-month-day for reformatIsoDate.
     */
    private static final DateFormat isoDateFormat
        = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Two-digit day with no year, used for dates in the current year.
     */
    private static final DateTimeFormatter shortMonthDayFormatter
        = DateTimeFormat.forPattern("MMM dd").withLocale(Locale.US);

    private static final DateTimeFormatter monthDayYearFormatter
        = DateTimeFormat.forPattern("MMM dd, yyyy").withLocale(Locale.US);

    public static final DateFormat timeFormat                        = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final DateFormat weekdayDateFormat                 = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
    public static final DateFormat dateTimeLongFormat                = new SimpleDateFormat("MMMM dd, yyyy, hh:mm a", Locale.US);

    private DateFormats() {
    }

    public static String formatDateTimeString(String dateTimeString) {
        // Joda's DateTime.parse reads an ISO-8601 string, and only the date part survives the long
        // pattern, so any time of day is dropped from the output.
        return org.joda.time.DateTime.parse(dateTimeString).toString(longDateFormatter);
    }

    /**
     * Falls back to the original text on any failure, so callers always get something displayable,
     * even for input that is not an ISO date.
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

    public static String formatLocalDate(LocalDate date) {
        return formatLocalDate(date, longDateFormatter);
    }

    public static String formatLocalDate(LocalDate date, DateTimeFormatter dateFormatter) {
        return date.toString(dateFormatter);
    }

    public static String formatDateTime(org.joda.time.DateTime dateTime) {
        return formatDateTime(dateTime, longDateFormatter);
    }

    public static String formatDateTime(org.joda.time.DateTime dateTime, DateTimeFormatter dateTimeFormatter) {
        return dateTime.toString(dateTimeFormatter);
    }

    public static String formatShortDate(@Nullable LocalDate date) {
        // Gives the abbreviated month name, for example "Mar" instead of "March".
        return formatLocalDate(date, shortDateFormatter);
    }

    public static String formatLocalDateOrEmpty(@Nullable LocalDate date) {
        // A null date gives an empty string instead of reaching the formatter.
        return date == null ? "" : formatShortDate(date);
    }

    /**
     * Picks the shorter month-day form when the year matches the current year.
     */
    public static DateTimeFormatter selectMonthDayFormat(int dateYear) {
        // LocalDate.now() uses the default time zone, so the year compared is the device's local
        // year; any other year gives month, day and year.
        return dateYear == LocalDate.now().getYear() ? shortMonthDayFormatter : monthDayYearFormatter;
    }

    public static LocalDate toLocalDate(Date date) {
        // Takes the Date's fields in the default time zone; null passes through as null.
        return date != null ? LocalDate.fromDateFields(date) : null;
    }

    public static LocalDate toLocalDate(Calendar date) {
        // Uses the Calendar's own field values; null passes through as null.
        return date != null ? LocalDate.fromCalendarFields(date) : null;
    }

    public static Calendar toCalendar(LocalDate date) {
        if(date == null) {
            return null;
        }

        // LocalDate.toDate() gives midnight at the start of that day in the default time zone, and
        // that instant is loaded into a new US-locale Calendar.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date.toDate());
        return cal;
    }



}
