/*
 * Shows a date picker dialog built on base class b and configured entirely from its arguments
 * Bundle: a date-set listener, a BlockedDayDecorator, optional start and end calendars and an
 * optional warning text. newInstance packs these values. onCreate unpacks them and hands
 * onDateSet2 and updateTextColors to the base class's a methods. onViewCreated finds the header
 * labels, adds the warning and colors the labels. When the decorator has text to show, picking a
 * day it reports as blocked shows that text instead of delivering the date, and dismissAllowed
 * keeps the dialog open; any other pick reaches the stored listener.
 */
package com.cylavel.mfm.ui.daterangepicker;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ParcelableWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateRangeDatePickerDialog extends com.github.citux.datetimepicker.date.b {
    /**
     * These are the Bundle keys. Being static final, each is created once when the class loads, so
     * newInstance and every later lookup use the same values.
     */
    private static final String KEY_CALLBACK = LangUtils.newToken();
    private static final String KEY_CONTROLLER = LangUtils.newToken();
    private static final String KEY_WARNING = LangUtils.newToken();
    private static final String KEY_START_DATE = LangUtils.newToken();
    private static final String KEY_END_DATE = LangUtils.newToken();

    /**
     * True only when a decorator exists and its isShowText() returns true; it turns on the
     * blocked-day handling in onDateSet2 and dismiss.
     */
    private boolean isRangeMode;
    /**
     * Set by onDateSet2 on every pick, before the date is either delivered or refused; dismiss
     * reads it only in range mode.
     */
    private boolean dismissAllowed;

    private BlockedDayDecorator controller;

    /**
     * Color for the header labels when the selected day is not reported as blocked.
     */
    private final int defaultDayTextColor;

    private TextView monthLabel;
    private TextView dayLabel;
    private TextView headerLabel;

    public DateRangeDatePickerDialog() {
        defaultDayTextColor = ResourceUtils.getColor(R.color.datePickerDayTextColor);
    }

    public static DateRangeDatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth,
                                                        BlockedDayDecorator controller, Calendar minDate, Calendar maxDate,
                                                        String warning) {
        Bundle bundle = new Bundle();
        // Every argument travels in the Bundle, and onCreate and onViewCreated read it back
        // through getArguments().
        bundle.putParcelable(KEY_CALLBACK, new ParcelableWrapper(callBack));
        bundle.putParcelable(KEY_CONTROLLER, new ParcelableWrapper(controller));
        bundle.putParcelable(KEY_START_DATE, new ParcelableWrapper(minDate));
        bundle.putParcelable(KEY_END_DATE, new ParcelableWrapper(maxDate));
        bundle.putString(KEY_WARNING, warning);

        DateRangeDatePickerDialog dpd = new DateRangeDatePickerDialog();
        dpd.setArguments(bundle);
        // The first argument is null here; the caller's callBack is reached only through the
        // Bundle, in onDateSet2.
        dpd.b(null, year, monthOfYear, dayOfMonth);
        return dpd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics2.logScreen(UiRegionRegistry.datePickerRegion.name);

        controller = (BlockedDayDecorator) AndroidUtils.getBundleValue(getArguments(), KEY_CONTROLLER);
        // A missing decorator, or one whose isShowText() is false, leaves the dialog in plain
        // mode, where dismiss always goes ahead.
        isRangeMode = controller != null && controller.isShowText();

        // The four-argument callback passed to a(...) forwards to onDateSet2, and updateTextColors
        // is passed as a no-argument callback.
        a((view, year, month, day) -> onDateSet2(view, year, month, day));
        a(this::updateTextColors);

        Calendar startDate = (Calendar) AndroidUtils.getBundleValue(getArguments(), KEY_START_DATE);
        // Start and end calendars are optional; an absent one is simply not passed on.
        if(startDate != null) a(startDate);

        Calendar endDate = (Calendar) AndroidUtils.getBundleValue(getArguments(), KEY_END_DATE);
        if(endDate != null) b(endDate);

        a(controller);
    }

    private void onDateSet2(com.github.citux.datetimepicker.date.b dialog, int year, int month, int day) {
        // isSelectionValid is true when the decorator reports the picked day as blocked, so in
        // range mode a blocked pick shows the decorator's text and does not call the listener.
        if (isRangeMode && isSelectionValid()) {
            dismissAllowed = false;
            MfmApp.showDialog(controller.getText());
        } else {
            // Any other pick marks the dialog as dismissable before the stored listener runs.
            dismissAllowed = true;
            OnDateSetListener callback = (OnDateSetListener) AndroidUtils.getBundleValue(getArguments(), KEY_CALLBACK);
            callback.onDateSet(dialog, year, month, day);
        }
    }

    /**
     * monthLabel and dayLabel are used without a null check, so this must run only after
     * onViewCreated has assigned them; headerLabel may be absent from the layout. Blocked days get
     * controller.a() as the label color, and other days get defaultDayTextColor.
     */
    private void updateTextColors() {
        final boolean isValid = isSelectionValid();

        monthLabel.setTextColor(isValid ? controller.a() : defaultDayTextColor);
        dayLabel.setTextColor(isValid ? controller.a() : defaultDayTextColor);

        if (headerLabel != null) {
            headerLabel.setTextColor(isValid ? controller.a() : defaultDayTextColor);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        monthLabel = (TextView) view.findViewById(R.id.date_picker_month);
        dayLabel = (TextView) view.findViewById(R.id.date_picker_day);
        headerLabel = (TextView) view.findViewById(R.id.date_picker_header);

        // The warning is optional; without it the header keeps its default layout and day text
        // size.
        final CharSequence warning = (CharSequence) AndroidUtils.getBundleValue(getArguments(), KEY_WARNING);
        if(warning != null) {
            LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.day_picker_selected_date_layout);
            EnhancedActivity activity = (EnhancedActivity) getActivity();

            // popActivity sits in finally, so the pushed activity is removed even if inflation or
            // addView throws.
            ResourceUtils.pushActivity(activity);
            try {
                TextView warningLabel = (TextView) ViewListeners.inflateStyledView(R.layout.day_picker_header_warning, null);
                warningLabel.setText((CharSequence) AndroidUtils.getBundleValue(getArguments(), KEY_WARNING));
                headerLayout.addView(warningLabel);
            } finally {
                ResourceUtils.popActivity();
            }

            // The layout params object is changed in place, so the day label gets the extra bottom
            // margin only when a warning is shown.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dayLabel.getLayoutParams();
            layoutParams.bottomMargin = ResourceUtils.resources.getDimensionPixelSize(R.dimen.date_picker_day_bottom_margin);

            // getDimension returns pixels, hence COMPLEX_UNIT_PX.
            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.resources.getDimension(R.dimen.selected_date_day_with_warning_size));
        }

        // Applies the same coloring as updateTextColors for the initial selection, and also marks
        // the header as important for accessibility.
        boolean isValid = isSelectionValid();

        monthLabel.setTextColor(isValid ? controller.a() : defaultDayTextColor);
        dayLabel.setTextColor(isValid ? controller.a() : defaultDayTextColor);

        if (headerLabel != null) {
            headerLabel.setTextColor(isValid ? controller.a() : defaultDayTextColor);
            ViewCompat.setImportantForAccessibility(headerLabel, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
    /**
     * Always dismisses unless the controller shows text for blocked days;
     * then dismisses only after a date that is not blocked was set.
     */
    @Override
    public void dismiss() {
        if (!isRangeMode || dismissAllowed) {
            super.dismiss();
        }
    }

    /**
     * Despite its name, this returns true only when the decorator exists and reports the selected
     * day as blocked; with no decorator it returns false.
     */
    private boolean isSelectionValid() {
        // GregorianCalendar takes year, zero-based month and day of month, so a().a(), a().b() and
        // a().c() fill those slots in that order.
        GregorianCalendar calendar = new GregorianCalendar(a().a(), a().b(), a().c());
        // Reads the decorator from the arguments rather than from the field, so the result does
        // not depend on the controller field.
        BlockedDayDecorator controller = (BlockedDayDecorator) AndroidUtils.getBundleValue(getArguments(), KEY_CONTROLLER);
        return controller != null && controller.isDayBlocked(calendar);
    }
}
