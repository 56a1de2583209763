// Stand-in for the citux datetimepicker library, which can't be had here: a working month-list date picker and dialog.
package com.github.citux.datetimepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** One month of the picker: a title, the weekday labels and a grid of day numbers. */
public abstract class MonthView extends View {
    public static final String VIEW_PARAMS_SELECTED_DAY = "selected_day";
    public static final String VIEW_PARAMS_YEAR = "year";
    public static final String VIEW_PARAMS_MONTH = "month";
    public static final String VIEW_PARAMS_WEEK_START = "week_start";

    protected static int DAY_SELECTED_CIRCLE_SIZE;
    protected static int MONTH_HEADER_SIZE;
    protected static int MONTH_DAY_LABEL_TEXT_SIZE;
    protected static int MINI_DAY_NUMBER_TEXT_SIZE;

    interface OnDayClickListener {
        void onDayClick(d.a day);
    }

    protected com.github.citux.datetimepicker.date.a mController;
    protected int mEdgePadding = 0;
    protected final Paint mMonthNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mMonthTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mMonthDayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mMonth;
    protected int mYear;
    protected int mWidth;
    protected int mRowHeight;
    protected int mSelectedDay = -1;
    protected int mToday = -1;
    protected int mWeekStart = Calendar.SUNDAY;
    protected int mNumDays = 7;
    protected int mNumCells = mNumDays;
    protected int mNumRows = 6;
    protected int mDayTextColor = 0xFF2C2C2C;
    protected int mTodayNumberColor = 0xFF33B5E5;
    protected int mDisabledDayTextColor = 0xFFBDBDBD;
    private int dayOfWeekStart;
    private final Calendar monthCalendar = Calendar.getInstance();
    private final a touchHelper;
    private OnDayClickListener onDayClickListener;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        DAY_SELECTED_CIRCLE_SIZE = (int) (16 * density);
        MONTH_HEADER_SIZE = (int) (50 * density);
        MONTH_DAY_LABEL_TEXT_SIZE = (int) (10 * scaledDensity);
        MINI_DAY_NUMBER_TEXT_SIZE = (int) (16 * scaledDensity);
        mRowHeight = (int) (36 * density);
        mMonthTitlePaint.setFakeBoldText(true);
        mMonthTitlePaint.setTextSize(MINI_DAY_NUMBER_TEXT_SIZE);
        mMonthTitlePaint.setTextAlign(Paint.Align.CENTER);
        mMonthTitlePaint.setColor(mDayTextColor);
        mMonthDayLabelPaint.setTextSize(MONTH_DAY_LABEL_TEXT_SIZE);
        mMonthDayLabelPaint.setTextAlign(Paint.Align.CENTER);
        mMonthDayLabelPaint.setColor(mDayTextColor);
        mMonthNumPaint.setTextSize(MINI_DAY_NUMBER_TEXT_SIZE);
        mMonthNumPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedCirclePaint.setColor(mTodayNumberColor);
        mSelectedCirclePaint.setAlpha(60);
        touchHelper = getMonthViewTouchHelper();
        ViewCompat.setAccessibilityDelegate(this, touchHelper);
    }

    public void setDatePickerController(com.github.citux.datetimepicker.date.a controller) {
        mController = controller;
    }

    void setOnDayClickListener(OnDayClickListener listener) {
        onDayClickListener = listener;
    }

    protected a getMonthViewTouchHelper() {
        return new a(this);
    }

    public void reuse() {
        mNumRows = 6;
        requestLayout();
    }

    public void setMonthParams(HashMap<String, Integer> params) {
        setTag(params);
        mMonth = params.get(VIEW_PARAMS_MONTH);
        mYear = params.get(VIEW_PARAMS_YEAR);
        Integer selected = params.get(VIEW_PARAMS_SELECTED_DAY);
        mSelectedDay = selected != null ? selected : -1;
        Integer weekStart = params.get(VIEW_PARAMS_WEEK_START);
        mWeekStart = weekStart != null ? weekStart : monthCalendar.getFirstDayOfWeek();
        monthCalendar.clear();
        monthCalendar.set(mYear, mMonth, 1);
        dayOfWeekStart = monthCalendar.get(Calendar.DAY_OF_WEEK);
        mNumCells = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        mToday = today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth
                ? today.get(Calendar.DAY_OF_MONTH) : -1;
        int cells = findDayOffset() + mNumCells;
        mNumRows = (cells + mNumDays - 1) / mNumDays;
        touchHelper.invalidateRoot();
    }

    protected int findDayOffset() {
        return (dayOfWeekStart < mWeekStart ? dayOfWeekStart + mNumDays : dayOfWeekStart) - mWeekStart;
    }

    protected int getMonthHeaderSize() {
        return MONTH_HEADER_SIZE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowHeight * mNumRows + getMonthHeaderSize());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        touchHelper.invalidateRoot();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMonthTitle(canvas);
        drawMonthDayLabels(canvas);
        drawMonthNums(canvas);
    }

    protected void drawMonthTitle(Canvas canvas) {
        String title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(monthCalendar.getTime());
        canvas.drawText(title, mWidth / 2f, (getMonthHeaderSize() - MONTH_DAY_LABEL_TEXT_SIZE) / 2f, mMonthTitlePaint);
    }

    protected void drawMonthDayLabels(Canvas canvas) {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        float half = (mWidth - mEdgePadding * 2) / (mNumDays * 2f);
        int y = getMonthHeaderSize() - MONTH_DAY_LABEL_TEXT_SIZE / 2;
        for (int i = 0; i < mNumDays; i++) {
            int dayOfWeek = (i + mWeekStart - 1) % mNumDays + 1;
            canvas.drawText(names[dayOfWeek].substring(0, 1), (2 * i + 1) * half + mEdgePadding, y, mMonthDayLabelPaint);
        }
    }

    protected void drawMonthNums(Canvas canvas) {
        int y = (mRowHeight + MINI_DAY_NUMBER_TEXT_SIZE) / 2 + getMonthHeaderSize();
        float half = (mWidth - mEdgePadding * 2) / (mNumDays * 2f);
        int column = findDayOffset();
        for (int day = 1; day <= mNumCells; day++) {
            int x = (int) ((2 * column + 1) * half + mEdgePadding);
            int top = y - (mRowHeight + MINI_DAY_NUMBER_TEXT_SIZE) / 2;
            drawMonthDay(canvas, mYear, mMonth, day, x, y, (int) (x - half), (int) (x + half), top, top + mRowHeight);
            if (++column == mNumDays) {
                column = 0;
                y += mRowHeight;
            }
        }
    }

    public abstract void drawMonthDay(Canvas canvas, int year, int month, int day, int x, int y, int startX,
            int stopX, int startY, int stopY);

    /** The day of the month under the point, or -1. */
    public int getDayFromLocation(float x, float y) {
        if (x < mEdgePadding || x > mWidth - mEdgePadding || y < getMonthHeaderSize()) {
            return -1;
        }
        int row = (int) (y - getMonthHeaderSize()) / mRowHeight;
        int column = (int) ((x - mEdgePadding) * mNumDays / (mWidth - mEdgePadding * 2));
        int day = row * mNumDays + column - findDayOffset() + 1;
        return day < 1 || day > mNumCells ? -1 : day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = getDayFromLocation(event.getX(), event.getY());
            if (day >= 0) {
                onDayClick(day);
            }
        }
        return true;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return touchHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }

    private void onDayClick(int day) {
        if (isOutOfRange(mYear, mMonth, day)) {
            return;
        }
        if (onDayClickListener != null) {
            onDayClickListener.onDayClick(new d.a(mYear, mMonth, day));
        }
        touchHelper.sendEventForVirtualView(day, AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    protected boolean isOutOfRange(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        Calendar min = mController != null ? mController.e() : null;
        Calendar max = mController != null ? mController.f() : null;
        return (min != null && date.before(startOfDay(min))) || (max != null && date.after(startOfDay(max)));
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    /** Gives each day of the month to accessibility services as a virtual view. */
    protected class a extends ExploreByTouchHelper {
        private final Rect bounds = new Rect();

        public a(View host) {
            super(host);
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            int day = getDayFromLocation(x, y);
            return day >= 0 ? day : ExploreByTouchHelper.INVALID_ID;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            for (int day = 1; day <= mNumCells; day++) {
                virtualViewIds.add(day);
            }
        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            event.setContentDescription(b(virtualViewId));
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
            int cellWidth = (mWidth - mEdgePadding * 2) / mNumDays;
            int index = virtualViewId - 1 + findDayOffset();
            int left = mEdgePadding + index % mNumDays * cellWidth;
            int top = getMonthHeaderSize() + index / mNumDays * mRowHeight;
            bounds.set(left, top, left + cellWidth, top + mRowHeight);
            node.setContentDescription(b(virtualViewId));
            node.setBoundsInParent(bounds);
            node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
            node.setSelected(virtualViewId == mSelectedDay);
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
                onDayClick(virtualViewId);
                return true;
            }
            return false;
        }

        /** The spoken text of a day. */
        protected CharSequence b(int day) {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(mYear, mMonth, day);
            CharSequence text = android.text.format.DateFormat.format("dd MMMM yyyy", date);
            return day == mSelectedDay ? text + ", selected" : text;
        }
    }
}
