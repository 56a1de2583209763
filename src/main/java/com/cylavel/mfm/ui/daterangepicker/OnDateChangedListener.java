package com.cylavel.mfm.ui.daterangepicker;

/**
 * Callback interface that is given one selected date when invoked.
 */
public interface OnDateChangedListener
{
    void onDateChanged(final com.github.citux.datetimepicker.date.d.a selectedDate);
}
