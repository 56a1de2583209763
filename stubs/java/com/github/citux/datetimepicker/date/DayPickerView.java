// Stand-in for the citux datetimepicker library, which can't be had here: a working month-list date picker and dialog.
package com.github.citux.datetimepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A scrolling list of months that follows its controller's selected day. */
public abstract class DayPickerView extends ListView implements AbsListView.OnScrollListener, b.a {
    public static int LIST_TOP_OFFSET = -1;
    protected static final int GOTO_SCROLL_DURATION = 250;

    protected d.a mSelectedDay = new d.a();
    protected d.a mTempDay = new d.a();
    protected d mAdapter;
    protected int mCurrentMonthDisplayed;
    protected int mPreviousScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    protected int mCurrentScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private com.github.citux.datetimepicker.date.a controller;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpListView();
    }

    public void setController(com.github.citux.datetimepicker.date.a controller) {
        this.controller = controller;
        controller.a(this);
        refreshAdapter();
        onDateChanged();
    }

    public abstract d createMonthAdapter(Context context, com.github.citux.datetimepicker.date.a controller);

    protected void refreshAdapter() {
        if (mAdapter == null) {
            mAdapter = createMonthAdapter(getContext(), controller);
        } else {
            mAdapter.a(controller.a());
        }
        setAdapter(mAdapter);
    }

    protected void setUpListView() {
        setCacheColorHint(0);
        setDivider(null);
        setItemsCanFocus(true);
        setFastScrollEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOnScrollListener(this);
        setFadingEdgeLength(0);
    }

    /** Shows the month of day, selecting the day when asked; true when an animated scroll started. */
    public boolean goTo(d.a day, boolean animate, boolean setSelected, boolean forceScroll) {
        // This stub never reads forceScroll and always scrolls; the library's picker leaves the
        // list where it is when the month is already showing and forceScroll is false.
        if (setSelected) {
            mSelectedDay.a(day);
            mAdapter.a(mSelectedDay);
        }
        mTempDay.a(day);
        int position = (day.a() - controller.c()) * d.MONTHS_IN_YEAR + day.b();
        setMonthDisplayed(mTempDay);
        if (animate) {
            smoothScrollToPositionFromTop(position, LIST_TOP_OFFSET, GOTO_SCROLL_DURATION);
            return true;
        }
        postSetSelection(position);
        return false;
    }

    public void postSetSelection(final int position) {
        clearFocus();
        post(() -> setSelection(position));
        onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
    }

    protected void setMonthDisplayed(d.a date) {
        mCurrentMonthDisplayed = date.b();
        invalidateViews();
    }

    @Override
    public void onDateChanged() {
        goTo(controller.a(), false, true, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mPreviousScrollState = mCurrentScrollState;
        mCurrentScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
