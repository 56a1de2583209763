/*
 * Shows the shared date picker dialog and turns LocalDate values into display and accessibility
 * text. The showDatePicker overloads fill a missing decorator, missing bounds and a missing title
 * with null, and all end in one method. That method converts the start date to the picker's
 * zero-based month and hands the chosen day back as a GregorianCalendar. The formatting methods
 * pick a month-day pattern and substitute startDate and endDate into a resource template.
 * addDaysSkipping steps one day at a time past days the decorator marks as blocked.
 */
package com.cylavel.mfm.util;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.daterangepicker.BlockedDayDecorator;
import com.cylavel.mfm.ui.daterangepicker.DateRangeDatePickerDialog;
import com.cylavel.mfm.ui.daterangepicker.DateRangeDayPickerView;
import com.cylavel.mfm.ui.daterangepicker.DateRangePickerController;
import com.cylavel.ofxclmobile.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Encapsulates Date Range date picker and Date Range date formatting
 */
public class DateRangeFormatter
{
    /**
     * The "dd" patterns zero-pad the day ("Mar 05") and the "d" patterns do not ("Mar 5"). The US
     * locale fixes the English month abbreviations.
     */
    private static final DateTimeFormatter monthDayFormatter = DateTimeFormat.forPattern("MMM dd").withLocale(Locale.US);
    private static final DateTimeFormatter monthDayYearFormatter = DateTimeFormat.forPattern("MMM dd, yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter shortMonthDayFormatter = DateTimeFormat.forPattern("MMM d").withLocale(Locale.US);
    private static final DateTimeFormatter shortMonthDayYearFormatter = DateTimeFormat.forPattern("MMM d, yyyy").withLocale(Locale.US);

    private DateRangeFormatter()
    {
    }

    /**
     * The simplest form: no blocked days, no minimum or maximum date and no title.
     */
    public static void showDatePicker(
            final com.cylavel.common.lang.Functions.Consumer2<Calendar> applyDate,
            LocalDate startDate
    )
    {
        showDatePicker(applyDate, startDate, null, null, null);
    }

    public static void showDatePicker(
            final com.cylavel.common.lang.Functions.Consumer2<Calendar> applyDate,
            LocalDate startDate,
            LocalDate minDate,
            LocalDate maxDate)
    {
        showDatePicker(applyDate, startDate, null, minDate, maxDate);
    }


    public static void showDatePicker(
            final com.cylavel.common.lang.Functions.Consumer2<Calendar> applyDate,
            LocalDate startDate,
            BlockedDayDecorator existingTransfersDecorator,
            LocalDate minDate,
            LocalDate maxDate)
    {
        showDatePicker(applyDate, startDate, existingTransfersDecorator, minDate, maxDate, null);
    }

    public static void showDatePicker(
            final com.cylavel.common.lang.Functions.Consumer2<Calendar> applyDate,
            LocalDate startDate,
            BlockedDayDecorator existingTransfersDecorator,
            LocalDate minDate,
            LocalDate maxDate,
            String title
    )
    {
        // Joda months run from 1 and the picker's from 0, hence the minus one. For example,
        // 2024-03-15 opens on year 2024, month 2, day 15.
        final DateRangeDatePickerDialog dialog = DateRangeDatePickerDialog.newInstance((view, year, month, day) -> acceptSelectedDate(applyDate, view, year, month, day), startDate.getYear(), startDate.getMonthOfYear() - 1, startDate.getDayOfMonth(), existingTransfersDecorator, DateFormats.toCalendar(minDate), DateFormats.toCalendar(maxDate), title);
        // Shown through the current activity's fragment manager under the tag "datePicker".
        dialog.show(ResourceUtils.getActivity().getFragmentManager(), "datePicker");
    }

    private static void acceptSelectedDate(final com.cylavel.common.lang.Functions.Consumer2<Calendar> applyDate, com.github.citux.datetimepicker.date.b view, int year, int month, int day)
    {
        // The picker's month is already zero-based, as GregorianCalendar expects, so it is passed
        // through unchanged.
        applyDate.accept(new GregorianCalendar(year, month, day));
    }

    public static String formatDateRangeHeader(LocalDate startDate, LocalDate endDate)
    {
        return formatDateRange(ResourceUtils.getString(R.string.dateRangePickerHeader), startDate, endDate);
    }

    /**
     * Formats string by parameters {startDate}, {endDate}.<p>
     * If startDate is equal to endDate then a formatted start date is returned.
     */
    public static String formatDateRange(CharSequence formatString, LocalDate startDate, LocalDate endDate)
    {
        // The pattern depends only on the start year and is applied to both ends of the range.
        DateTimeFormatter monthDayFormatter = DateFormats.selectMonthDayFormat(startDate.getYear());
        // A single-day range returns just that date, and the format string is not used.
        if (startDate.equals(endDate))
        {
            return startDate.toString(monthDayFormatter);
        }
        return MfmApp.formatString2(formatString, ImmutableMap.of(
                "startDate", startDate.toString(monthDayFormatter),
                "endDate", endDate.toString(monthDayFormatter)
        ));
    }

    public static String formatTravelPeriod(LocalDate startDate, LocalDate endDate)
    {
        return formatTravelPeriodText(ResourceUtils.getString(R.string.cardControlsTravelPeriod), startDate, endDate);
    }

    public static String formatTravelPeriodText(CharSequence formatString, LocalDate startDate, LocalDate endDate)
    {
        // The start date drops its year only when both dates fall in the same year, while the end
        // date always shows the year. For example, Mar 5 to Apr 2, 2024 gives "Mar 5" and "Apr 2,
        // 2024", but Dec 30, 2023 to Jan 2, 2024 gives "Dec 30, 2023" for the start.
        DateTimeFormatter monthDayFormatter = startDate.getYear() == endDate.getYear() ? shortMonthDayFormatter : shortMonthDayYearFormatter;
        DateTimeFormatter longMonthDayFormatter = shortMonthDayYearFormatter;
        return MfmApp.formatString(
                formatString,
                "startDate", startDate.toString(monthDayFormatter),
                "endDate", endDate.toString(longMonthDayFormatter));
    }

    public static LocalDate toJodaDate(com.github.citux.datetimepicker.date.d.a date)
    {
        // Starts from today and sets year, then month (the picker value plus one), then day.
        // Because the day is set last, Joda clamping today's day during the year and month changes
        // does not affect the result.
        return new LocalDate().withYear(date.a()).withMonthOfYear(date.b() + 1).withDayOfMonth(date.c());
    }

    public static void announceDateRange(DateRangeDayPickerView view, DateRangePickerController ctrl, LocalDate currentDate)
    {
        // Announces the single date passed in when start and end match. Otherwise it announces the
        // range, formatted through the dialog-title template.
        com.github.citux.datetimepicker.date.d.a start = ctrl.getStartDate();
        com.github.citux.datetimepicker.date.d.a end = ctrl.getEndDate();
        AccessibilityUtils.announce(
                view,
                isSameDate(start, end)
                        ? MfmApp.getString(
                        R.string.accessibilityDateRangeSelectedOneDate,
                        "value", currentDate.toString(DateFormats.selectMonthDayFormat(currentDate.getYear()))
                )
                        : MfmApp.getString(
                        R.string.accessibilityDateRangeSelectRange,
                        "dateRange", formatDateRange(ResourceUtils.getText(R.string.accessibilityDateRangePickerDialogTitle), toJodaDate(start), toJodaDate(end))
                )
        );
    }

    private static boolean isSameDate(com.github.citux.datetimepicker.date.d.a o1, com.github.citux.datetimepicker.date.d.a o2)
    {
        // Equal only when all three accessor values match pairwise.
        return o1.a() == o2.a() && o1.b() == o2.b() && o1.c() == o2.c();
    }

    /**
     * Returns a calendars with given date and skipping blocked days.
     *
     * @param calendar           given calendar
     * @param days               amount of days to add to the calendar. Some days will be skipped, as marked with {@link BlockedDayDecorator#isDayBlocked(Calendar)}.
     * @param existingTransferDD provides info about days to skip
     * @return new calendar
     */
    public static Calendar addDaysSkipping(Calendar calendar, int days, BlockedDayDecorator existingTransferDD)
    {
        // Works on a copy in a fresh default calendar, so the caller's calendar is left unchanged.
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(calendar.getTimeInMillis());
        int n = 0;
        // Only unblocked days are counted. For example, adding 2 from a Friday with the weekend
        // blocked skips Saturday and Sunday, counts Monday and Tuesday, and returns Tuesday.
        // Negative counts walk backwards, and zero returns the unchanged copy.
        while (n < Math.abs(days))
        {
            result.add(Calendar.DATE, days > 0 ? 1 : -1);
            if (existingTransferDD != null && existingTransferDD.isDayBlocked(result))
            {
                continue;
            }
            ++n;
        }
        return result;
    }
}
