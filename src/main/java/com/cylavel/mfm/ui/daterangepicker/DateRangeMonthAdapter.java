/*
 * Month list adapter that hides the months before the start date's month and after the end date's
 * month, and shifts positions in getView so that position 0 shows the start month.
 */
package com.cylavel.mfm.ui.daterangepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.citux.datetimepicker.date.MonthView;

import java.util.Calendar;

public class DateRangeMonthAdapter extends com.github.citux.datetimepicker.date.d {

    public DateRangeMonthAdapter(Context context,
                                 DateRangePickerController controller) {
        super(context, controller);
    }

    @Override
    public MonthView a(Context context) {
        MonthView monthView = new DateRangeMonthView(context);

        monthView.setDatePickerController(a);
        return monthView;
    }

    @Override
    public int getCount() {
        int monthsRange = super.getCount();

        // Example: a start in March (2) and an end in October (9) remove 2 and 12 - 9 - 1 = 2
        // months, so a parent count of 24 becomes 20.
        Calendar startDate = a.e();
        if(startDate != null) {
            int firstBlockedMonth = startDate.get(Calendar.MONTH);
            monthsRange = monthsRange - firstBlockedMonth;
        }

        Calendar endDate = a.f();
        if(endDate != null) {
            int lastBlockedMonth = 12 - endDate.get(Calendar.MONTH) - 1;
            monthsRange = monthsRange - lastBlockedMonth;
        }

        return monthsRange;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Undoes the shift applied in getCount, the same offset that DateRangeDayPickerView
        // subtracts in goTo; only the month field is used, not the year.
        int positionWithOffset = position;

        Calendar startDate = a.e();
        if(startDate != null) {
            int firstBlockedMonth = startDate.get(Calendar.MONTH);
            positionWithOffset = position + firstBlockedMonth;
        }

        return super.getView(positionWithOffset, convertView, parent);
    }
}
