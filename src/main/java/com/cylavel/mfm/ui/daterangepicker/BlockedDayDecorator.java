/*
 * Decides which calendar days count as blocked and supplies the text and background colors for
 * drawing them. A Builder collects blocked weekdays, specific dates and display flags, and build()
 * copies them into a new decorator through the private constructor. isDayBlocked applies the
 * selected-today exemption first, then the weekday set, then the date set. Both the a(Calendar)
 * override and skipBlockedDays go through isDayBlocked. The color methods read the disabled and
 * selected flags, which only build() assigns.
 */
package com.cylavel.mfm.ui.daterangepicker;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.mfm.billpay.json.DayOfWeek;
import com.cylavel.ofxclmobile.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

public class BlockedDayDecorator implements com.github.citux.datetimepicker.date.c
{
    /**
     * A TreeSet keeps the dates sorted and collapses duplicates, since Joda LocalDate is
     * Comparable.
     */
    private final Set<org.joda.time.LocalDate> blockedDates = new TreeSet<org.joda.time.LocalDate>();
    /**
     * EnumSet holds each weekday at most once, however often it is added.
     */
    private final Set<DayOfWeek> blockedDaysOfWeek = EnumSet.noneOf(DayOfWeek.class);
    private boolean showText;
    private CharSequence text;
    private boolean disabled;
    private boolean selected;

    /**
     * Null collections are treated as empty; being private, this constructor is reached only from
     * Builder.build.
     */
    private BlockedDayDecorator(@Nullable final Collection<DayOfWeek> blockedDaysOfWeek, @Nullable final Collection<org.joda.time.LocalDate> dates)
    {
        if (blockedDaysOfWeek != null)
        {
            this.blockedDaysOfWeek.addAll(blockedDaysOfWeek);
        }

        if (dates != null)
        {
            this.blockedDates.addAll(dates);
        }
    }

    @Override
    public int a()
    {
        // Text uses the disabled color when disabled is set, otherwise the blocked-day color,
        // whatever the selected flag is.
        return ResourceUtils.getColor(disabled
                                      ? R.color.date_picker_text_disabled
                                      : R.color.datePickerBlockedDayTextColor);
    }

    @Override
    public int b()
    {
        // Background switches on selected alone; disabled has no effect here.
        return ResourceUtils.getColor(selected ? R.color.datePickerSelectedDayBackgroundColor : R.color.datePickerBlockedDayBackgroundColor);
    }

    @Override
    public boolean a(final Calendar cal)
    {
        return isDayBlocked(cal);
    }

    /**
     * Returns whether the specified date is blocked, either because its day of week is blocked or because it is
     * one of the blocked dates. If this decorator is selected, today's date is never treated as blocked.
     */
    public boolean isDayBlocked(final Calendar cal)
    {
        // Calendar.MONTH is zero-based, so for a March date mm is 2; the date loop below relies on
        // this.
        final int yyyy = cal.get(Calendar.YEAR);
        final int mm = cal.get(Calendar.MONTH);
        final int dd = cal.get(Calendar.DAY_OF_MONTH);

        // When selected, today returns false before either set is checked, so today is never
        // blocked even if its weekday or date is listed.
        if (isSelected())
        {
            final Calendar todayCal = Calendar.getInstance();
            // Only year, month and day are compared below, so the time of day in either calendar
            // does not affect the match.
            todayCal.setTime(DateUtils.startOfToday());

            if (yyyy == todayCal.get(Calendar.YEAR)
                && mm == todayCal.get(Calendar.MONTH)
                && dd == todayCal.get(Calendar.DAY_OF_MONTH))
            {
                return false;
            }
        }

        final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // A weekday matches only if getValue() returns a number in the same 1 to 7 numbering that
        // the note below gives for Calendar.
        for (final DayOfWeek blockedDayOfWeek : this.blockedDaysOfWeek)
        {
            // NB Calendar's day of week encoding: 1 = Sunday, 2 = Monday, .. 7 = Saturday
            if (dayOfWeek == blockedDayOfWeek.getValue())
            {
                return true;
            }
        }

        // Linear scan over every blocked date; the sorted order does not shorten it. Example: a
        // blocked 2024-03-05 has getMonthOfYear 3, minus 1 gives 2, which equals Calendar.MONTH
        // for March.
        for (final org.joda.time.LocalDate blockedDate : this.blockedDates)
        {
            // blockedDate month is 1-based.
            if (yyyy == blockedDate.getYear()
                && mm == blockedDate.getMonthOfYear() - 1
                && dd == blockedDate.getDayOfMonth())
            {
                return true;
            }
        }

        return false;
    }

    /** Advances the specified date past blocked days. */
    public void skipBlockedDays(final Calendar cal)
    {
        // Each pass moves cal forward one day in place, so it ends on the first unblocked day at
        // or after its input; an unblocked input is left unchanged.
        while (isDayBlocked(cal))
        {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public boolean isShowText()
    {
        return showText;
    }

    public CharSequence getText()
    {
        return text;
    }

    @Override
    public boolean c()
    {
        return disabled;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Accumulates settings across calls; repeated addBlocked calls merge into the same sets.
     */
    public static class Builder
    {
        private final Set<org.joda.time.LocalDate> blockedDates = new TreeSet<org.joda.time.LocalDate>();
        private final Set<DayOfWeek> blockedDaysOfWeek = EnumSet.noneOf(DayOfWeek.class);
        private boolean showText;
        private CharSequence text;
        private boolean disabled;
        private boolean selected;

        /**
         * Null arguments are skipped, so either collection may be passed alone.
         */
        public BlockedDayDecorator.Builder addBlocked(final Collection<DayOfWeek> daysOfWeek, final Collection<org.joda.time.LocalDate> dates)
        {
            if (daysOfWeek != null)
            {
                this.blockedDaysOfWeek.addAll(daysOfWeek);
            }

            if (dates != null)
            {
                this.blockedDates.addAll(dates);
            }

            return this;
        }

        /**
         * The flag and the text are set together; text is stored as given, including null.
         */
        public BlockedDayDecorator.Builder setText(final boolean showText, final CharSequence text)
        {
            this.showText = showText;
            this.text = text;
            return this;
        }

        public BlockedDayDecorator.Builder setDisabled(final boolean disabled)
        {
            this.disabled = disabled;
            return this;
        }

        public BlockedDayDecorator.Builder setSelected(final boolean selected)
        {
            this.selected = selected;
            return this;
        }

        public BlockedDayDecorator build()
        {
            // The constructor adds the builder's sets into the decorator's own sets, so later
            // addBlocked calls on this builder do not change a decorator already built.
            final BlockedDayDecorator decorator = new BlockedDayDecorator(blockedDaysOfWeek, blockedDates);
            decorator.showText = this.showText;
            decorator.text = this.text;
            decorator.disabled = this.disabled;
            decorator.selected = this.selected;
            return decorator;
        }
    }
}
