package com.cylavel.mfm.accounts;

import java.util.Locale;

/**
 * Inclusive start and end dates, formatted as year-month-day text.
 */
public class DateRange {
    /**
     * A fixed US locale keeps the digits and format the same whatever the device locale; for
     * example 2024-03-05.
     */
    private static final org.joda.time.format.b DATE_FORMAT = org.joda.time.format.a.a("yyyy-MM-dd")
        .a(Locale.US);

    public org.joda.time.k start;
    public org.joda.time.k end;

    public DateRange(final org.joda.time.k start, final org.joda.time.k end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Months and days are passed as one-based numbers, so 1, 1 means the first of January.
     */
    public DateRange(
        final int startYear,
        final int startMonth,
        final int startDay,
        final int endYear,
        final int endMonth,
        final int endDay) {
        
        start = new org.joda.time.k(startYear, startMonth, startDay);
        end = new org.joda.time.k(endYear, endMonth, endDay);
    }

    public String formatStart() {
        return start.a(DATE_FORMAT);
    }

    public String formatEnd() {
        return end.a(DATE_FORMAT);
    }

}
