// Stand-in for the citux datetimepicker library, which can't be had here: a working month-list date picker and dialog.
package com.github.citux.datetimepicker.date;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Calendar;
import java.util.HashMap;

/** The list of months between the controller's first and last year, one MonthView each. */
public abstract class d extends BaseAdapter {
    static final int MONTHS_IN_YEAR = 12;

    /** A day of the picker: year, zero-based month and day of month. */
    public static class a {
        private int year;
        private int month;
        private int day;

        public a() {
            this(Calendar.getInstance());
        }

        public a(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        public a(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public void a(a other) {
            year = other.year;
            month = other.month;
            day = other.day;
        }

        public int a() {
            return year;
        }

        public int b() {
            return month;
        }

        public int c() {
            return day;
        }
    }

    protected final Context mContext;
    protected final com.github.citux.datetimepicker.date.a a;
    private a selectedDay;

    public d(Context context, com.github.citux.datetimepicker.date.a controller) {
        mContext = context;
        a = controller;
        a(controller.a());
    }

    public abstract MonthView a(Context context);

    public void a(a day) {
        selectedDay = day;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (a.d() - a.c() + 1) * MONTHS_IN_YEAR;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthView view;
        HashMap<String, Integer> params = null;
        if (convertView != null) {
            view = (MonthView) convertView;
            params = (HashMap<String, Integer>) view.getTag();
        } else {
            view = a(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
            view.setClickable(true);
            view.setOnDayClickListener(this::onDayTapped);
        }
        if (params == null) {
            params = new HashMap<>();
            view.setTag(params);
        }
        params.clear();
        int month = position % MONTHS_IN_YEAR;
        int year = position / MONTHS_IN_YEAR + a.c();
        boolean selectedHere = selectedDay != null && selectedDay.a() == year && selectedDay.b() == month;
        params.put(MonthView.VIEW_PARAMS_SELECTED_DAY, selectedHere ? selectedDay.c() : -1);
        params.put(MonthView.VIEW_PARAMS_YEAR, year);
        params.put(MonthView.VIEW_PARAMS_MONTH, month);
        params.put(MonthView.VIEW_PARAMS_WEEK_START, a.b());
        view.reuse();
        view.setMonthParams(params);
        view.invalidate();
        return view;
    }

    private void onDayTapped(a day) {
        a.g();
        a.a(day.a(), day.b(), day.c());
        a(day);
    }
}
