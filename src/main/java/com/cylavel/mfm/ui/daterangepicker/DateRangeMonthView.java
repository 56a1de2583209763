/*
 * Draws one month of the range picker: a month-and-year title, then a grid of day numbers. The
 * start and end days get filled circles and the days between them get a band, with colors taken
 * from the DateRangePickerController or from resource defaults. setMonthParams must run before
 * drawing, because it fixes the calendar used for the title and the weekday offset used to round
 * the band at row ends. Days outside the allowed range are drawn in the disabled color, and
 * DateRangeTouchHelper describes each day for accessibility using the same start, end and range.
 */
package com.cylavel.mfm.ui.daterangepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.github.citux.datetimepicker.date.MonthView;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.ofxclmobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.LocalDate;

public class DateRangeMonthView extends MonthView {
    /**
     * Locale.US gives the full English month name whatever the device locale is.
     */
    private static final SimpleDateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.US);

    private final int selectedDayBackgroundColor;
    private final int selectedDayTextColor;
    private final int rangeDayTextColor;
    private final int rangeDayBackgroundColor;
    /**
     * Reused for every half circle, so drawing does not allocate a rectangle per day.
     */
    private final RectF circleRect = new RectF();
    private final int circleRadius;

    /**
     * Set to the first day of the displayed month in setMonthParams, then read by drawMonthTitle.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.US);
    private final int dayTextSize;
    /**
     * Weekday of the month's first day as a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for
     * Saturday; the cap methods use it to find row ends.
     */
    private int firstDayOffset;

    public DateRangeMonthView(Context context) {
        this(context, null);
    }

    public DateRangeMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        selectedDayBackgroundColor = ResourceUtils.getColor(R.color.datePickerSelectedDayBackgroundColor);
        selectedDayTextColor = ResourceUtils.getColor(R.color.datePickerSelectedDayTextColor);
        rangeDayTextColor = ResourceUtils.getColor(R.color.datePickerRangeTextColor);
        rangeDayBackgroundColor = ResourceUtils.getColor(R.color.datePickerRangeBackgroundColor);
        // Assigned after super(), so these are the values in effect once construction finishes.
        mDayTextColor = ResourceUtils.getColor(R.color.date_picker_text_normal);
        mTodayNumberColor   = ResourceUtils.getColor(R.color.datePickerTodayTextColor);

        Resources res = context.getResources();
        circleRadius = res.getDimensionPixelSize(R.dimen.calendarDayRangeCircleRadius);
        dayTextSize = res.getDimensionPixelSize(R.dimen.calendarMonthDayTextSize);

        // A row is one line of day text plus the configured line spacing.
        mRowHeight = dayTextSize + res.getDimensionPixelSize(R.dimen.calendarMonthDayLineSpacing);
        mEdgePadding = res.getDimensionPixelSize(R.dimen.calendarMonthMargin);
        DAY_SELECTED_CIRCLE_SIZE = res.getDimensionPixelSize(R.dimen.calendarDaySelectCircleRadius);
        MONTH_HEADER_SIZE = res.getDimensionPixelOffset(R.dimen.calendarMonthHeaderHeight);
        MONTH_DAY_LABEL_TEXT_SIZE = res.getDimensionPixelSize(R.dimen.calendarMonthTitleTextSize);

        mMonthTitlePaint.setTypeface(Typeface.create(
                context.getString(R.string.calendarFontMedium), Typeface.NORMAL));
        mMonthTitlePaint.setTextSize(MONTH_DAY_LABEL_TEXT_SIZE);
        mMonthTitlePaint.setColor(mDayTextColor);
        mMonthTitlePaint.setFakeBoldText(false);
        mMonthDayLabelPaint.setColor(mDayTextColor);
        mMonthNumPaint.setTextSize(dayTextSize);
    }

    @Override
    protected void drawMonthNums(Canvas canvas) {
        // Baseline of the first row: half of the row height plus the text size, placed below the
        // month header.
        int y = (mRowHeight + dayTextSize) / 2 + getMonthHeaderSize();
        // Half a column width in pixels. Example: width 740, edge padding 20 and 7 days give 700 /
        // 14 = 50, so column 0 is centered at 70 and column 6 at 670.
        float dayWidthHalf = (mWidth - mEdgePadding * 2) / (mNumDays * 2f);
        int j = findDayOffset();
        for (int dayNumber = 1; dayNumber <= mNumCells; dayNumber++) {
            int x = (int) ((2 * j + 1) * dayWidthHalf + mEdgePadding);

            // top and bottom span one row around the baseline; the horizontal cell bounds are x
            // minus and plus half a column.
            int top = y - (mRowHeight + dayTextSize) / 2;
            int bottom = top + mRowHeight;
            drawMonthDay(canvas, mYear, mMonth, dayNumber, x, y, (int) (x - dayWidthHalf), (int) (x + dayWidthHalf), top, bottom);
            j++;
            // After the last column, the next day wraps to column 0 one row lower.
            if (j == mNumDays) {
                j = 0;
                y += mRowHeight;
            }
        }
    }

    @Override
    public void drawMonthDay(Canvas canvas, int year, int month, int day, int x, int y, int startX, int stopX, int startY, int stopY) {
        // The cast requires a DateRangePickerController. start and end are dereferenced below, so
        // the controller must supply both.
        final DateRangePickerController controller = (DateRangePickerController) mController;
        final com.github.citux.datetimepicker.date.d.a start = controller.getStartDate();
        final com.github.citux.datetimepicker.date.d.a end = controller.getEndDate();
        final com.github.citux.datetimepicker.date.c decorator = controller.getDayDecorator();

        // Each controller color is used when it is not null, otherwise the resource default
        // applies; getSelectableMin serves as the band's text color and getSelectableMax as its
        // background.
        final int highlightMin = LangUtils.firstNonNull(controller.getHighlightMin(), selectedDayBackgroundColor);
        final int highlightMax = LangUtils.firstNonNull(controller.getHighlightMax(), selectedDayBackgroundColor);
        final int allowedText = LangUtils.firstNonNull(controller.getSelectableMin(), rangeDayTextColor);
        final int allowedBackground = LangUtils.firstNonNull(controller.getSelectableMax(), rangeDayBackgroundColor);

        mMonthNumPaint.setColor(mDayTextColor);
        // Circles and bands are centered a third of the text size above the baseline, near the
        // vertical middle of the digits.
        int dayY = y - dayTextSize/3;

        if (isSameDay(start, year, month, day) || isSameDay(end, year, month, day)) {
            // A band is drawn only when start comes strictly before end: rightward from the start
            // day and leftward from the end day. When start and end are the same day, no band
            // appears and the circle takes highlightMin.
            if(isDayBefore(start, end.a(), end.b(), end.c())) {
                mSelectedCirclePaint.setColor(allowedBackground);
                mMonthNumPaint.setColor(allowedText);

                if(isSameDay(start, year, month, day))
                    drawRangeStartCap(canvas, day, x, dayY, stopX);
                else drawRangeEndCap(canvas, day, startX, dayY, x);
            }

            // The circle is drawn after the band, so it covers the band's inner end.
            mSelectedCirclePaint.setColor(isSameDay(start, year, month, day) ? highlightMin : highlightMax);
            mMonthNumPaint.setColor(selectedDayTextColor);
            canvas.drawCircle(x, dayY, DAY_SELECTED_CIRCLE_SIZE, mSelectedCirclePaint);
        } else if(isDayBefore(start, year, month, day) && isDayAfter(end, year, month, day)) {
            mSelectedCirclePaint.setColor(allowedBackground);
            mMonthNumPaint.setColor(allowedText);
            drawRangeStartCap(canvas, day, x, dayY, stopX);
            drawRangeEndCap(canvas, day, startX, dayY, x);
        } else if (isSameDay(new com.github.citux.datetimepicker.date.d.a(), year, month, day)) {
            mMonthNumPaint.setColor(mTodayNumberColor);
        }

        // check if day is out of the date range
        if (isOutOfRange(year, month, day)) {
            mMonthNumPaint.setColor(mDisabledDayTextColor);
        } else if(decorator != null) {
            // Calendar.getInstance() keeps the current time of day; only the year, month and day
            // are replaced.
            Calendar date = Calendar.getInstance();
            date.set(year, month, day);
            if(decorator.a(date))
                mMonthNumPaint.setColor(decorator.a());
        }

        // Drawn last so the number sits on top of any circle or band; Locale.US keeps the digits
        // ASCII.
        canvas.drawText(String.format(Locale.US, "%d", day), x, y, mMonthNumPaint);
    }

    @Override
    public void setMonthParams(HashMap<String, Integer> params) {
        super.setMonthParams(params);
        // Runs after super has set mYear and mMonth. Example: for a month starting on a Wednesday,
        // firstDayOffset becomes 4.
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds the inner width to a multiple of mNumDays so every column is a whole number of
        // pixels. For example, a 745-pixel spec with padding 20 and 7 days gives round(705 / 7) =
        // 101, so mWidth = 747.
        mWidth =
                Math.round((MeasureSpec.getSize(widthMeasureSpec) - mEdgePadding * 2f) / mNumDays) * mNumDays
                + mEdgePadding * 2;

        // The height ignores heightMeasureSpec: one row height per row plus the header.
        setMeasuredDimension(mWidth, mRowHeight * mNumRows + getMonthHeaderSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the title and the day numbers are drawn; the base class's onDraw is not called.
        drawMonthTitle(canvas);
        drawMonthNums(canvas);
    }

    @Override
    protected void drawMonthTitle(Canvas canvas) {
        String mo = MONTH_YEAR_FORMAT.format(calendar.getTime());
        Rect textBounds = new Rect();
        mMonthTitlePaint.getTextBounds(mo, 0, mo.length(), textBounds);
        // x is the view's horizontal middle; the baseline sits half the header height down plus a
        // third of the title text size.
        canvas.drawText(mo, mWidth / 2f, getMonthHeaderSize() / 2f + MONTH_DAY_LABEL_TEXT_SIZE / 3f,
                mMonthTitlePaint);
    }

    /**
     * Compares the three values of day with year, month and day, so both must use the same month
     * numbering.
     */
    private static boolean isSameDay(com.github.citux.datetimepicker.date.d.a day, int year, int month, int _day) {
        return day.a() == year && day.b() == month && day.c() == _day;
    }

    /**
     * True when day comes strictly before the given date; isDayAfter swaps the arguments, so it is
     * true when day comes strictly after.
     */
    private static boolean isDayBefore(com.github.citux.datetimepicker.date.d.a day, int year, int month, int _day) {
        return isDateBefore(day.a(), day.b(), day.c(), year, month, _day);
    }

    private static boolean isDayAfter(com.github.citux.datetimepicker.date.d.a day, int year, int month, int _day) {
        return isDateBefore(year, month, _day, day.a(), day.b(), day.c());
    }

    private void drawRangeStartCap(Canvas canvas, int day, int x, int y, int stopX) {
        // Column of the day counted from Sunday, shifted by one because firstDayOffset is
        // one-based. For a month starting on Wednesday (4), day 4 gives (3 + 4) % 7 = 0, which
        // equals mWeekStart - 1 when mWeekStart is 1, so that day gets a half circle.
        int flipped = (day - 1 + firstDayOffset) % mNumDays;

        // On the month's last cell or at that row end, the band closes with the right half of a
        // circle (start angle 270, sweep 180); otherwise it is a rectangle from the day's center
        // to the cell's right edge.
        if(day >= mNumCells || flipped == (mWeekStart-1)) {
            circleRect.set(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
            canvas.drawArc(circleRect, 270, 180, true, mSelectedCirclePaint);
        }else {
            canvas.drawRect(x, y - circleRadius, stopX, y + circleRadius, mSelectedCirclePaint);
        }
    }

    private void drawRangeEndCap(Canvas canvas, int day, int startX, int y, int x) {
        int flipped = (day - 1 + firstDayOffset) % mNumDays;

        // Mirror of drawRangeStartCap: on day 1, or when flipped equals mWeekStart, the left half
        // of a circle is drawn (start angle 90, sweep 180); otherwise a rectangle runs from the
        // cell's left edge to its center. Example: in a Wednesday-start month, day 5 gives (4 + 4)
        // % 7 = 1.
        if(day <= 1 || flipped == (mWeekStart)) {
            circleRect.set(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
            canvas.drawArc(circleRect, 90, 180, true, mSelectedCirclePaint);
        }else {
            canvas.drawRect(startX, y - circleRadius, x, y + circleRadius, mSelectedCirclePaint);
        }
    }

    @Override
    protected MonthView.a getMonthViewTouchHelper() {
        return new DateRangeTouchHelper(this);
    }

    @Override
    protected boolean isOutOfRange(int year, int month, int day) {
        DateRangePickerController controller = (DateRangePickerController) mController;
        // The controller's select limits take precedence; e() and f() are only fallbacks.
        final Calendar minDate = LangUtils.firstNonNull(controller.getMinSelectDate(), controller.e());
        final Calendar maxDate = LangUtils.firstNonNull(controller.getMaxSelectDate(), controller.f());

        // True when the day is after maxDate or before minDate, so both bounds are inclusive.
        // month must be zero-based to match the Calendar fields it is compared with.
        return (maxDate != null && isDateBefore(
                maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH),
                year, month, day))
                || (minDate != null && isDateBefore(
                year, month, day,
                minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Compares year, then month, then day; equal dates give false.
     */
    public static boolean isDateBefore(int year1, int month1, int day1, int year2, int month2, int day2) {
        return year1 < year2
                || (year1 == year2 && month1 < month2)
                || (year1 == year2 && month1 == month2 && day1 < day2);
    }

    protected class DateRangeTouchHelper extends MonthView.a {
        /**
         * Reused across calls: b moves it to the day being described, and isDisabledByRange reads
         * it.
         */
        private LocalDate cursor = new LocalDate();

        DateRangeTouchHelper(View view) {
            super(view);
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
            super.onPopulateNodeForVirtualView(virtualViewId, node);
            // isDisabledByRange reads cursor, which only b updates, so this check relies on cursor
            // already holding this virtual view's date.
            if (isDisabledByRange()) {
                // ACTION_CLICK is a static field, so the null-typed expression is never
                // dereferenced.
                node.removeAction(((AccessibilityNodeInfoCompat.AccessibilityActionCompat) null).ACTION_CLICK);
                node.setEnabled(false);
            }
        }

        @Override
        protected CharSequence b(int virtualViewId) {
            try {
                // Joda months are one-based, hence mMonth + 1. An id that is not a valid day of
                // that month throws, which leaves cursor unchanged and returns an empty
                // description.
                cursor = cursor.withYear(mYear).withMonthOfYear(mMonth+1).withDayOfMonth(virtualViewId);
            } catch (Exception ignored) { return ""; }

            final String day = cursor.toString(DateFormats.selectMonthDayFormat(mYear));

            if (isDisabledByRange()) {
                return MfmApp.getString(R.string.accessibilityDateRangeNotAvailable, "value", day);
            }

            final DateRangePickerController controller = (DateRangePickerController) mController;

            final com.github.citux.datetimepicker.date.d.a start = controller.getStartDate();
            final com.github.citux.datetimepicker.date.d.a end = controller.getEndDate();

            final boolean isStart = isSameDay(start, mYear, mMonth, virtualViewId);
            final boolean isEnd = isSameDay(end, mYear, mMonth, virtualViewId);
            // Middle means strictly between start and end, the same test drawMonthDay uses for the
            // band.
            final boolean isMiddle = !isStart && !isEnd && isDayBefore(start, mYear, mMonth, virtualViewId) && isDayAfter(end, mYear, mMonth, virtualViewId);

            // While the range is not dirty, every enabled day gets a fixed text: the start day
            // gets the single-date text and every other day gets the end-date text.
            if(!controller.isRangeDirty()) {
                return MfmApp.getString(isStart ? R.string.accessibilityDateRangeSelectedOneDate
                        : R.string.accessibilityDateRangeEndDate, "value", day);
            }

            // Days inside the range get a description that includes the formatted start-to-end
            // text; all other days get the two-dates text.
            if(isStart || isEnd || isMiddle) {
                final String formattedRange = DateRangeFormatter.formatDateRange(
                        ResourceUtils.getString(R.string.accessibilityDateRangePickerDialogTitle),
                        DateRangeFormatter.toJodaDate(start), DateRangeFormatter.toJodaDate(end));
                return MfmApp.getString(R.string.accessibilityDateRangeStartDate, "value", day, "dateRange", formattedRange);
            } else {
                return MfmApp.getString(R.string.accessibilityDateRangeSelectedTwoDates, "value", day);
            }
        }

        private boolean isDisabledByRange() {
            // Only e() and f() are checked here, unlike isOutOfRange, which prefers the
            // controller's select limits.
            final Calendar minDate = mController.e();
            final Calendar maxDate = mController.f();

            // Calendar months are zero-based and Joda's are one-based, so the +1 aligns them. For
            // example, a minimum of March 5 becomes (year, 3, 5), and a cursor on March 4 is
            // disabled.
            return  (minDate != null && isDateBefore(cursor.getYear(), cursor.getMonthOfYear(), cursor.getDayOfMonth(),
                            minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH) + 1, minDate.get(Calendar.DAY_OF_MONTH)))
                    || (maxDate != null && isDateBefore(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH) + 1, maxDate.get(Calendar.DAY_OF_MONTH),
                            cursor.getYear(), cursor.getMonthOfYear(), cursor.getDayOfMonth()));
        }
    }
}
