/*
 * Mutable pair of Joda local dates, built from dates or from year, month and day numbers, that
 * formats either end as yyyy-MM-dd text.
 */
package com.cylavel.mfm.accounts;

import java.util.Locale;

public class DateRange {
    /**
     * The US locale keeps output the same on any device; month 3 and day 9 print as 03 and 09.
     */
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMAT = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd")
        .withLocale(Locale.US);

    public org.joda.time.LocalDate start;
    public org.joda.time.LocalDate end;

    public DateRange(final org.joda.time.LocalDate start, final org.joda.time.LocalDate end) {
        this.start = start;
        this.end = end;
    }

    public DateRange(
        final int startYear,
        final int startMonth,
        final int startDay,
        final int endYear,
        final int endMonth,
        final int endDay) {
        
        // Joda months are 1-based here, and an out-of-range value such as month 13 throws while
        // constructing.
        start = new org.joda.time.LocalDate(startYear, startMonth, startDay);
        end = new org.joda.time.LocalDate(endYear, endMonth, endDay);
    }

    public String formatStart() {
        return start.toString(DATE_FORMAT);
    }

    public String formatEnd() {
        return end.toString(DATE_FORMAT);
    }

}
