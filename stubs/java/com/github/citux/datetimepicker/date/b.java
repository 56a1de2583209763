// Stand-in for the citux datetimepicker library, which can't be had here: a working month-list date picker and dialog.
package com.github.citux.datetimepicker.date;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** A dialog to pick one day: a header showing the day, the month list, and Cancel and OK buttons. */
public class b extends DialogFragment implements com.github.citux.datetimepicker.date.a {
    public interface OnDateSetListener {
        void onDateSet(b dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /** Told whenever the selected day changes. */
    public interface a {
        void onDateChanged();
    }

    private static final int DEFAULT_MIN_YEAR = 1900;
    private static final int DEFAULT_MAX_YEAR = 2100;

    private final Calendar calendar = Calendar.getInstance();
    private final List<a> listeners = new ArrayList<>();
    private OnDateSetListener callback;
    private Calendar minDate;
    private Calendar maxDate;
    private c dayDecorator;
    private TextView weekDayView;
    private TextView monthView;
    private TextView dayView;
    private TextView yearView;

    public b() {
    }

    public void b(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        callback = callBack;
        calendar.set(year, monthOfYear, dayOfMonth);
    }

    public void a(OnDateSetListener listener) {
        callback = listener;
    }

    public void a(Calendar minDate) {
        this.minDate = minDate;
    }

    public void b(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    public void a(c dayDecorator) {
        this.dayDecorator = dayDecorator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setId(id(context, "day_picker_selected_date_layout"));
        weekDayView = label(context, header, "date_picker_header", 16);
        monthView = label(context, header, "date_picker_month", 24);
        dayView = label(context, header, "date_picker_day", 48);
        yearView = label(context, header, "date_picker_year", 20);
        root.addView(header);

        DayPickerView dayPicker = new DayPickerView(context, null) {
            @Override
            public d createMonthAdapter(Context context, com.github.citux.datetimepicker.date.a controller) {
                return new d(context, controller) {
                    @Override
                    public MonthView a(Context context) {
                        MonthView view = new DayView(context);
                        view.setDatePickerController(b.this);
                        return view;
                    }
                };
            }
        };
        root.addView(dayPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270,
                        context.getResources().getDisplayMetrics())));
        dayPicker.setController(this);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> getDialog().cancel());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onDone());
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        updateDisplay();
        return root;
    }

    private void onDone() {
        if (callback != null) {
            callback.onDateSet(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        dismiss();
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static TextView label(Context context, LinearLayout parent, String idName, int textSizeSp) {
        TextView view = new TextView(context);
        view.setId(id(context, idName));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void updateDisplay() {
        if (dayView == null) {
            return;
        }
        Locale locale = Locale.getDefault();
        weekDayView.setText(new SimpleDateFormat("EEEE", locale).format(calendar.getTime()));
        monthView.setText(new SimpleDateFormat("MMM", locale).format(calendar.getTime()).toUpperCase(locale));
        dayView.setText(new SimpleDateFormat("d", locale).format(calendar.getTime()));
        yearView.setText(new SimpleDateFormat("yyyy", locale).format(calendar.getTime()));
    }

    private void onSelectionChanged() {
        updateDisplay();
        for (a listener : new ArrayList<>(listeners)) {
            listener.onDateChanged();
        }
    }

    @Override
    public void a(int year) {
        calendar.set(Calendar.YEAR, year);
        onSelectionChanged();
    }

    @Override
    public void a(int year, int month, int day) {
        calendar.set(year, month, day);
        onSelectionChanged();
    }

    @Override
    public void a(a listener) {
        listeners.add(listener);
    }

    @Override
    public d.a a() {
        return new d.a(calendar);
    }

    @Override
    public int b() {
        return calendar.getFirstDayOfWeek();
    }

    @Override
    public int c() {
        return minDate != null ? minDate.get(Calendar.YEAR) : DEFAULT_MIN_YEAR;
    }

    @Override
    public int d() {
        return maxDate != null ? maxDate.get(Calendar.YEAR) : DEFAULT_MAX_YEAR;
    }

    @Override
    public Calendar e() {
        return minDate;
    }

    @Override
    public Calendar f() {
        return maxDate;
    }

    @Override
    public void g() {
        if (getView() != null) {
            getView().performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /** A month of the dialog: the selected day circled, today, decorated and unavailable days coloured. */
    private class DayView extends MonthView {
        DayView(Context context) {
            super(context);
        }

        @Override
        public void drawMonthDay(Canvas canvas, int year, int month, int day, int x, int y, int startX, int stopX,
                int startY, int stopY) {
            if (day == mSelectedDay) {
                canvas.drawCircle(x, y - MINI_DAY_NUMBER_TEXT_SIZE / 3f, DAY_SELECTED_CIRCLE_SIZE, mSelectedCirclePaint);
            }
            int color = day == mToday ? mTodayNumberColor : mDayTextColor;
            if (isOutOfRange(year, month, day)) {
                color = mDisabledDayTextColor;
            } else if (dayDecorator != null) {
                Calendar date = Calendar.getInstance();
                date.set(year, month, day);
                if (dayDecorator.a(date)) {
                    color = dayDecorator.a();
                }
            }
            mMonthNumPaint.setColor(color);
            canvas.drawText(String.valueOf(day), x, y, mMonthNumPaint);
        }
    }
}
