package com.cylavel.mfm.ui.daterangepicker;

/**
 * Callback the controller invokes with the range's start and end after each range change.
 */
public interface OnDateRangeChangedListener
{
    void onDateRangeChanged(final com.github.citux.datetimepicker.date.d.a startDate, final com.github.citux.datetimepicker.date.d.a endDate);
}
