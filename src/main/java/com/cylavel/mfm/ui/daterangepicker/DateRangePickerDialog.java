/*
 * Shows a dialog in which the user picks a date range within fixed limits and returns it on OK.
 * addMessageView loads the initial range and limits into a controller, inflates the layout,
 * connects the day picker to the controller, and keeps the title in step through a range listener.
 * OK turns the controller's zero-based months into a DateRange, passes it to the callback and
 * closes; Cancel only closes.
 */
package com.cylavel.mfm.ui.daterangepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UiActions;
import com.cylavel.common.lang.Functions;
import com.cylavel.mfm.accounts.DateRange;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.ofxclmobile.R;

import org.joda.time.LocalDate;

public class DateRangePickerDialog extends DialogBuilder
{
    /**
     * Called once, with the chosen range, when OK is pressed.
     */
    private final Functions.Consumer2<DateRange> onRangeSelected;

    /**
     * Not final because the range listener rewrites them to follow the picker; they feed the title
     * only.
     */
    private LocalDate startDate;
    private LocalDate endDate;

    private final LocalDate minDate;
    private final LocalDate maxDate;

    private DateRangeDayPickerView dayPickerView;

    private final DateRangePickerController controller = new DateRangePickerController();

    public DateRangePickerDialog(final Functions.Consumer2<DateRange> onRangeSelected, final LocalDate startDate, final LocalDate endDate, final LocalDate minDate, final LocalDate maxDate)
    {
        this.onRangeSelected = onRangeSelected;
        this.startDate = startDate;
        this.endDate = endDate;
        this.minDate = minDate;
        this.maxDate = maxDate;

        setNoContentPadding();
    }

    @Override
    protected void addMessageView(final ViewGroup mainView)
    {
        // Runs before the range listener is added, so this first notification reaches none of this
        // dialog's code; it also leaves a restart pending, so the first tap begins a new range.
        controller.setSelectedRange(DateFormats.toCalendar(startDate), DateFormats.toCalendar(endDate));
        // The select dates are never set here, so neither bound check in these two setters can
        // throw.
        controller.setMinDate(DateFormats.toCalendar(minDate));
        controller.setMaxDate(DateFormats.toCalendar(maxDate));

        final View customDialogLayout = ViewListeners.inflateStyledView(R.layout.date_range_picker_dialog, null);

        final TextView titleView = (TextView) customDialogLayout.findViewById(R.id.titleView);
        titleView.setText(DateRangeFormatter.formatDateRange(ResourceUtils.getString(R.string.dateRangePickerDialogHeader), startDate, endDate));

        dayPickerView = (DateRangeDayPickerView) customDialogLayout.findViewById(R.id.datePickerView);
        dayPickerView.setController(controller);

        controller.addRangeListener(new OnDateRangeChangedListener()
        {
            @Override
            public void onDateRangeChanged(final com.github.citux.datetimepicker.date.d.a startDate, final com.github.citux.datetimepicker.date.d.a endDate)
            {
                // The picker's month is zero-based, hence the +1 for Joda's one-based month; the
                // three fields are replaced one after another.
                DateRangePickerDialog.this.startDate = DateRangePickerDialog.this.startDate.withYear(startDate.a()).withMonthOfYear(startDate.b() + 1).withDayOfMonth(startDate.c());
                DateRangePickerDialog.this.endDate = DateRangePickerDialog.this.endDate.withYear(endDate.a()).withMonthOfYear(endDate.b() + 1).withDayOfMonth(endDate.c());
                titleView.setText(DateRangeFormatter.formatDateRange(ResourceUtils.getString(R.string.dateRangePickerDialogHeader), DateRangePickerDialog.this.startDate, DateRangePickerDialog.this.endDate));

                // Announces the range only once the controller has flagged a selected range, which
                // happens after its first notification.
                if (controller.isRangeSelected())
                {
                    DateRangeFormatter.announceDateRange(dayPickerView, controller, DateRangePickerDialog.this.startDate);
                }
            }
        });

        final View ok = customDialogLayout.findViewById(R.id.buttonOk);
        ViewListeners.setOnClickListener(ok, new Runnable()
        {
            @Override
            public void run()
            {
                final com.github.citux.datetimepicker.date.d.a start = controller.getStartDate();
                final com.github.citux.datetimepicker.date.d.a end = controller.getEndDate();
                // Reads the range from the controller rather than the dialog's fields, again
                // adding 1 to each zero-based month.
                onRangeSelected.accept(new DateRange(start.a(), start.b() + 1, start.c(), end.a(), end.b() + 1, end.c()));
                UiActions.finishRunnable.run();
            }
        });

        ViewListeners.setOnClickListener(customDialogLayout.findViewById(R.id.buttonCancel), UiActions.finishRunnable);

        mainView.addView(customDialogLayout);
    }
}
