/*
 * Draws seven one-letter weekday initials across a TextView. It places them with the same column
 * formula and side margin as DateRangeMonthView.drawMonthNums, so they line up over the day
 * numbers when the widths match.
 */
package com.cylavel.mfm.ui.daterangepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cylavel.ofxclmobile.R;

import java.util.Calendar;
import java.util.Locale;

public class WeekDayLabelView extends TextView {

    protected Paint labelPaint;
    protected int horizontalMargin = 0;
    /**
     * Locale.US makes getFirstDayOfWeek() Sunday, so day 0 maps to 1 and the labels start with
     * Sunday.
     */
    protected Calendar calendar = Calendar.getInstance(Locale.US);
    /**
     * Zero until onSizeChanged runs; in that case every label is drawn at the left margin.
     */
    protected int viewWidth;

    public WeekDayLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekDayLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources res = context.getResources();
        horizontalMargin = res.getDimensionPixelSize(R.dimen.calendarMonthMargin);

        // Sets up any common attributes for the individual elements of the view.
        // Paint for the labels
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        // Text size and color are copied once from the TextView at construction, so later changes
        // to them do not reach this paint.
        labelPaint.setTextSize(getTextSize());
        labelPaint.setColor(getCurrentTextColor());
        labelPaint.setTypeface(Typeface.create(context.getString(R.string.calendarFontLight), Typeface.NORMAL));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDayLabels(canvas);
    }

    protected void drawDayLabels(Canvas canvas) {
        // The baseline sits half a text size below the vertical center.
        final int y = (int) (getHeight() / 2 + labelPaint.getTextSize() / 2.0f);
        // Seven labels, each centered in a slot of two half-widths
        final int dayWidthHalf = (viewWidth - horizontalMargin * 2) / (7 * 2);

        int j = 0;
        for(int day = 0; day < 7; day++) {
            final int dayOfWeek = (calendar.getFirstDayOfWeek() + day)
                    % 7;

            final int x = (2 * j + 1) * dayWidthHalf + horizontalMargin;
            j++;

            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            String dayLabel = calendar.getDisplayName(
                Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
            // Only the first letter of the short US name is drawn, uppercased; for example, Sunday
            // gives S.
            canvas.drawText(dayLabel.substring(0, 1).toUpperCase(Locale.US), x, y, labelPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        viewWidth = width;
    }
}
