/*
 * Callback interface with one method that receives the picked year, month and day.
 */
package com.cylavel.mfm.ui.daterangepicker;

/**
 * Callback for the date picked in a date range dialog. The month is 0-based.
 */
public interface OnDateSetListener {
    void onDateSet(com.github.citux.datetimepicker.date.b dialog, int year, int month, int day);
}
