/*
 * Holds the start and end of a date range picked one day at a time, plus the bounds and display
 * settings that a day picker reads back. A tap through a(year, month, day) either starts a new
 * one-day range or, when the range is a single day and no restart is pending, extends it, swapping
 * the ends if the second day is earlier. Each change notifies range listeners with start and end,
 * then date listeners. The min and max date setters check against the select dates, and also set
 * the year bounds.
 */
package com.cylavel.mfm.ui.daterangepicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public class DateRangePickerController implements com.github.citux.datetimepicker.date.a
{
    private static final int DEFAULT_MIN_YEAR = 1900;
    private static final int DEFAULT_MAX_YEAR = 2100;

    /**
     * Both calendars use Locale.US, so the first day of week returned by b() comes from that
     * locale.
     */
    private final Calendar startCalendar = Calendar.getInstance(Locale.US);
    private final Calendar endCalendar = Calendar.getInstance(Locale.US);

    // When set, the next selected day starts a new range
    private boolean startPending;

    /**
     * Listeners are kept in insertion order; one added twice is notified twice.
     */
    private final Collection<OnDateRangeChangedListener> rangeListeners = new ArrayList<>();
    private final Collection<com.github.citux.datetimepicker.date.b.a> dateListeners = new ArrayList<>();

    private Calendar minDate;
    private Calendar maxDate;

    private Calendar minSelectDate;
    private Calendar maxSelectDate;

    private Integer selectableMin;
    private Integer selectableMax;

    private Integer highlightMin;
    private Integer highlightMax;

    private int minYear = DEFAULT_MIN_YEAR;
    private int maxYear = DEFAULT_MAX_YEAR;

    private com.github.citux.datetimepicker.date.c dayDecorator;
    private boolean rangeSelected;

    /**
     * A null start or end leaves that calendar as it was.
     */
    public void setSelectedRange(Calendar start, Calendar end)
    {
        if (start != null)
            startCalendar.setTimeInMillis(start.getTimeInMillis());
        if (end != null)
            endCalendar.setTimeInMillis(end.getTimeInMillis());

        // Range listeners run before rangeSelected is set, so on the first call isRangeSelected()
        // still reads false inside them.
        notifyRangeChanged();
        rangeSelected = true;
        // Marks the range as pending so the next tapped day starts a new range instead of
        // extending this one.
        startPending = true;
        notifyDateChanged();
    }

    public com.github.citux.datetimepicker.date.d.a getStartDate()
    {
        return new com.github.citux.datetimepicker.date.d.a(startCalendar);
    }

    /**
     * Same as a(): both wrap endCalendar.
     */
    public com.github.citux.datetimepicker.date.d.a getEndDate()
    {
        return a();
    }

    /**
     * Dirty when a restart is pending or start and end differ in year, month or day; a(year,
     * month, day) uses the same test.
     */
    boolean isRangeDirty()
    {
        return startPending
               || (startCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR))
               || (startCalendar.get(Calendar.MONTH) != endCalendar.get(Calendar.MONTH))
               || (startCalendar.get(Calendar.DAY_OF_MONTH) != endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void a(int year, int month, int day)
    {
        // Example: start and end both May 3 and nothing pending; tapping May 1 sets end to May 1,
        // finds start after end, and swaps to give May 1 to May 3. If start and end already
        // differ, the tap starts a new one-day range.
        if (startPending || (startCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR))
            || (startCalendar.get(Calendar.MONTH) != endCalendar.get(Calendar.MONTH))
            || (startCalendar.get(Calendar.DAY_OF_MONTH) != endCalendar.get(Calendar.DAY_OF_MONTH)))
        {
            // Calendar.set with year, month and day leaves the time fields untouched; month here
            // is zero-based.
            startCalendar.set(year, month, day);
            endCalendar.set(year, month, day);
        }
        else
        {
            endCalendar.set(year, month, day);
            if (startCalendar.after(endCalendar))
            {
                endCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                startCalendar.set(year, month, day);
            }
        }

        // Every tap clears the pending flag, so the following tap can extend the range.
        startPending = false;
        notifyRangeChanged();
        notifyDateChanged();
    }

    public void addRangeListener(final OnDateRangeChangedListener listener)
    {
        rangeListeners.add(listener);
    }

    @Override
    public void a(final com.github.citux.datetimepicker.date.b.a listener)
    {
        dateListeners.add(listener);
    }

    /**
     * Only date listeners can be removed; range listeners stay registered for the controller's
     * lifetime.
     */
    public void removeListener(final com.github.citux.datetimepicker.date.b.a listener)
    {
        if (!dateListeners.isEmpty())
        {
            dateListeners.remove(listener);
        }
    }

    @Override
    public com.github.citux.datetimepicker.date.d.a a()
    {
        return new com.github.citux.datetimepicker.date.d.a(endCalendar);
    }

    @Override
    public void a(int year)
    {

    }

    @Override
    public void g()
    {

    }

    @Override
    public int b()
    {
        return startCalendar.getFirstDayOfWeek();
    }

    @Override
    public int c()
    {
        return minYear;
    }

    @Override
    public int d()
    {
        return maxYear;
    }

    @Override
    public Calendar e()
    {
        return minDate;
    }

    @Override
    public Calendar f()
    {
        return maxDate;
    }

    Calendar getMinSelectDate()
    {
        return minSelectDate;
    }

    public void setMinSelectDate(Calendar minSelectDate)
    {
        // Calendar.before returns false for a null argument, so while minDate is unset any
        // minSelectDate is accepted.
        if (minSelectDate != null && minSelectDate.before(minDate))
        {
            throw new IllegalArgumentException("minSelectDate must be >= minDate");
        }

        this.minSelectDate = minSelectDate;
    }

    Calendar getMaxSelectDate()
    {
        return maxSelectDate;
    }

    public void setMaxSelectDate(Calendar maxSelectDate)
    {
        if (maxSelectDate != null && maxSelectDate.after(maxDate))
        {
            throw new IllegalArgumentException("maxSelectDate must be <= maxDate");
        }

        this.maxSelectDate = maxSelectDate;
    }

    public void setMinDate(Calendar minDate)
    {
        // The checks in these four setters run in both directions, so either member of a pair can
        // be set first while the other is still null.
        if (minDate != null && minDate.after(minSelectDate))
        {
            throw new IllegalArgumentException("minDate must be <= minSelectDate");
        }

        this.minDate = minDate;
        // The year bound follows minDate's year and falls back to 1900 when minDate is cleared.
        this.minYear = (minDate == null) ? DEFAULT_MIN_YEAR : minDate.get(Calendar.YEAR);
    }

    public void setMaxDate(Calendar maxDate)
    {
        if (maxDate != null && maxDate.before(maxSelectDate))
        {
            throw new IllegalArgumentException("maxDate must be >= maxSelectDate");
        }

        this.maxDate = maxDate;
        // Same rule as setMinDate, falling back to 2100.
        this.maxYear = (maxDate == null) ? DEFAULT_MAX_YEAR : maxDate.get(Calendar.YEAR);
    }

    public boolean isRangeSelected()
    {
        return rangeSelected;
    }

    protected void notifyRangeChanged()
    {
        for (final OnDateRangeChangedListener listener : rangeListeners)
        {
            // Each listener gets freshly built wrappers around the current start and end
            // calendars.
            listener.onDateRangeChanged(getStartDate(), getEndDate());
        }
    }

    protected void notifyDateChanged()
    {
        for (final com.github.citux.datetimepicker.date.b.a listener : dateListeners)
        {
            listener.onDateChanged();
        }
    }

    Integer getSelectableMin()
    {
        return selectableMin;
    }

    Integer getSelectableMax()
    {
        return selectableMax;
    }

    public void setSelectableMin(final Integer selectableMin)
    {
        this.selectableMin = selectableMin;
    }

    public void setSelectableMax(final Integer selectableMax)
    {
        this.selectableMax = selectableMax;
    }

    Integer getHighlightMin()
    {
        return highlightMin;
    }

    Integer getHighlightMax()
    {
        return highlightMax;
    }

    public void setHighlightMin(final Integer highlightMin)
    {
        this.highlightMin = highlightMin;
    }

    public void setHighlightMax(final Integer highlightMax)
    {
        this.highlightMax = highlightMax;
    }

    com.github.citux.datetimepicker.date.c getDayDecorator()
    {
        return dayDecorator;
    }

    public void setDayDecorator(final com.github.citux.datetimepicker.date.c dayDecorator)
    {
        this.dayDecorator = dayDecorator;
    }
}
