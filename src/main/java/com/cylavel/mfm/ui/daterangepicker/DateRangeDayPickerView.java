/*
 * Day picker list that builds DateRangeMonthAdapter rows and maps a date to a list position,
 * skipping the months the adapter hides before the minimum date's month. goTo records the selected
 * and temporary days, finds the first fully visible row, and scrolls only when the target position
 * differs from that row or a scroll is forced.
 */
package com.cylavel.mfm.ui.daterangepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.citux.datetimepicker.date.DayPickerView;

import java.util.Calendar;

public class DateRangeDayPickerView extends DayPickerView {

    private com.github.citux.datetimepicker.date.a dayPickerController;

    public DateRangeDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public com.github.citux.datetimepicker.date.d createMonthAdapter(Context context,
            com.github.citux.datetimepicker.date.a dayPickerController) {
        // Kept for goTo. The cast requires the controller to be a DateRangePickerController; any
        // other type throws ClassCastException.
        this.dayPickerController = dayPickerController;
        return new DateRangeMonthAdapter(context, (DateRangePickerController) dayPickerController);
    }

    @Override
    protected void setUpListView() {
        super.setUpListView();
        // The scroll bar stays visible instead of fading out.
        setVerticalScrollBarEnabled(true);
        setScrollbarFadingEnabled(false);
    }

    @Override
    public boolean goTo(com.github.citux.datetimepicker.date.d.a day, boolean animate, boolean setSelected,
            boolean forceScroll) {
        // Set the selected day
        if (setSelected) {
            mSelectedDay.a(day);
        }

        mTempDay.a(day);
        // Counts months from the controller's c() value: the difference between day.a() and c(),
        // times twelve, plus day.b().
        int position = (day.a() - dayPickerController.c()) * 12 + day.b();

        Calendar minDate = dayPickerController.e();
        if(minDate != null) {
            int firstBlockedMonth = minDate.get(Calendar.MONTH);
            // Subtracts the minimum date's month so the position matches DateRangeMonthAdapter,
            // which drops those months. For example, month index 5 with a minimum in April (3)
            // gives position 2, and the adapter's getView adds the 3 back.
            position = position - firstBlockedMonth;
        }

        View child;
        int i = 0;
        int top = 0;
        // Find a child that's completely in the view
        do {
            child = getChildAt(i++);
            if (child == null) {
                break;
            }
            top = child.getTop();
        } while (top < 0);
        // If no child has its top at or below zero, the loop ends on null and position 0 is
        // assumed.
        int selectedPosition = child != null ? getPositionForView(child) : 0;

        if (setSelected) {
            mAdapter.a(mSelectedDay);
        }

        // Check if the selected day is now outside of our visible range
        // and if so scroll to the month that contains it
        if (position != selectedPosition || forceScroll) {
            setMonthDisplayed(mTempDay);
            mPreviousScrollState = OnScrollListener.SCROLL_STATE_FLING;
            if (animate) {
                smoothScrollToPositionFromTop(
                        position, LIST_TOP_OFFSET, 250);
                // Only an animated scroll returns true; a non-animated jump is posted and the
                // method returns false.
                return true;
            } else {
                postSetSelection(position);
            }
        } else if (setSelected) {
            setMonthDisplayed(mSelectedDay);
        }
        return false;
    }
}
