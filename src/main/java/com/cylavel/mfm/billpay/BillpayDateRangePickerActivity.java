/*
 * Lets the user pick a bill payment's send date and the date paired with it, shown as a range on a
 * DateRangeDayPickerView. updateVisibility reads the caller's options from intent extras and
 * builds an optional BlockedDayDecorator. It then derives the start date, the end date and the
 * allowed bounds, and wires an anonymous DateRangePickerController whose day-pick handler keeps
 * the two dates dayOffset apart. Range changes come back through onDatesPicked into the startDate
 * and endDate fields and the two summary text views. The Done button hands the controller's dates
 * to the listener taken from the extras, then finishes.
 */
package com.cylavel.mfm.billpay;

import android.widget.Button;
import android.widget.TextView;

import com.github.citux.datetimepicker.date.d.a;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.daterangepicker.BlockedDayDecorator;
import com.cylavel.mfm.ui.daterangepicker.DateRangeDayPickerView;
import com.cylavel.mfm.ui.daterangepicker.DateRangePickerController;
import com.cylavel.mfm.ui.daterangepicker.OnDateRangeChangedListener;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.ofxclmobile.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public class BillpayDateRangePickerActivity
		extends MfmActivity
{
	/**
	 * Extra keys shared with callers. Whoever starts this activity must put values under these
	 * same constants, because updateVisibility reads each one back with getExtra.
	 */
	static final String listenerKey = LangUtils.newToken();

	static final String initialDateKey = LangUtils.newToken();

	static final String startDateKey = LangUtils.newToken();

	static final String endDateKey = LangUtils.newToken();

	static final String dayOffsetKey = LangUtils.newToken();

	static final String preferEndKey = LangUtils.newToken();

	static final String rangeEnabledKey = LangUtils.newToken();

	static final String disabledMessageKey = LangUtils.newToken();

	static final String disabledDatesKey = LangUtils.newToken();

	static final String highlightedDatesKey = LangUtils.newToken();

	private OnDateRangeChangedListener listener;

	/**
	 * Filled from the initial date only while it is still null, whereas endDate is recomputed on
	 * every updateVisibility call.
	 */
	@RecordManaged
	private LocalDate startDate;

	private LocalDate endDate;

	@InjectView(R.id.datePickerView)
	private DateRangeDayPickerView datePickerView;

	@InjectView(R.id.sendOnDate)
	private TextView sendOnDateView;

	@InjectView(R.id.estimatedArrival)
	private TextView estimatedArrivalView;

	@InjectView(R.id.doneButton)
	private Button doneButton;

	private DateRangePickerController controller;

	public BillpayDateRangePickerActivity()
	{
		super(UiRegionRegistry.billPayDateRangePickerRegion);
	}

	@Override
	protected void updateVisibility()
	{
		setContentView(R.layout.billpay_date_range_picker_activity);
		setTitle(R.string.titleSelectDate);

		listener = getExtra(listenerKey);
		int dayOffset = getExtra(dayOffsetKey);

		final String disabledMessage = getExtra(disabledMessageKey);

		final BlockedDayDecorator blocked;
		boolean rangeEnabled = getExtra(rangeEnabledKey);
		List<com.cylavel.mfm.billpay.json.DayOfWeek> disabledDates = getExtra(disabledDatesKey);
		List<LocalDate> highlightedDates = getExtra(highlightedDatesKey);
		// A decorator exists only when rangeEnabled is true. When it is false, blocked stays null,
		// every later addDaysSkipping call receives null, and the day-pick handler skips its
		// blocked check.
		if (rangeEnabled) {
			blocked = new BlockedDayDecorator.Builder().addBlocked(disabledDates, highlightedDates)
					.setText(rangeEnabled, disabledMessage)
					.build();
		} else {
			blocked = null;
		}

		final Calendar originalInitalCalendar = DateFormats.toCalendar(getExtra(initialDateKey));

		// Adjust start to a non-blocked date
		Calendar initialCalendar = originalInitalCalendar;
		// A blocked initial day is moved once through addDaysSkipping with a step of 1. The result
		// is the base for both startDate and the derived endDate.
		if (blocked != null && blocked.isDayBlocked(initialCalendar)) {
			initialCalendar = DateRangeFormatter.addDaysSkipping(initialCalendar, 1, blocked);
		}

		if (startDate == null) {
			startDate = LocalDate.fromCalendarFields(initialCalendar);
		}

		// Always derived from the adjusted initial date plus dayOffset, even when startDate was
		// already set before this call.
		endDate = LocalDate.fromCalendarFields(DateRangeFormatter.addDaysSkipping(initialCalendar, dayOffset, blocked));

		boolean preferEnd = getExtra(preferEndKey);

		// With preferEnd the picker opens on the end date, so the user chooses the second date and
		// the first one is derived backwards.
		final LocalDate initialDate = preferEnd ? this.endDate : startDate;

		final Calendar startCalendar = DateFormats.toCalendar(getExtra(startDateKey));
		final Calendar endCalendar = DateFormats.toCalendar(getExtra(endDateKey));
		// The selectable bounds shift by dayOffset only when preferEnd, because the picked day is
		// then the end of the pair. The outer max date is shifted in both modes, while the min
		// date is never shifted.
		final Calendar adjustedStartCalendar = preferEnd ?
				DateRangeFormatter.addDaysSkipping(startCalendar, dayOffset, blocked) :
				startCalendar;
		final Calendar adjustedEndCalendar = preferEnd ? DateRangeFormatter.addDaysSkipping(endCalendar, dayOffset, blocked) : endCalendar;

		final Calendar maxDate = DateRangeFormatter.addDaysSkipping(endCalendar, dayOffset, blocked);

		final BlockedDayDecorator finalBlocked = blocked;
		controller = new DateRangePickerController()
		{
			// Mutable calendars edited by the day-pick handler; getStartDate and getEndDate wrap
			// their current values in a new a object on each call.
			Calendar startCal = Calendar.getInstance();

			Calendar endCal = Calendar.getInstance();

			@Override
			public a getStartDate()
			{
				return new a(startCal);
			}

			@Override
			public a getEndDate()
			{
				return new a(endCal);
			}

			@Override
			public a a()
			{
				return getStartDate();
			}

			// Day-pick handler; month is zero-based because it goes straight into Calendar.set. A
			// blocked day shows disabledMessage and leaves both dates unchanged. Example with
			// dayOffset 3 and preferEnd false: picking June 10 sets startCal to June 10 and endCal
			// to addDaysSkipping(June 10, 3, blocked). With preferEnd true, the same pick sets
			// endCal and derives startCal with -3.
			@Override
			public void a(int year, int month, int day)
			{
				Calendar pickedDate = Calendar.getInstance(Locale.US);
				pickedDate.set(year, month, day);

				if (finalBlocked != null && finalBlocked.isDayBlocked(pickedDate)) {
					MfmApp.showDialog(disabledMessage);
					return;
				}

				if (preferEnd) {
					endCal.set(year, month, day);
					startCal = DateRangeFormatter.addDaysSkipping(endCal, -dayOffset, finalBlocked);
				} else {
					startCal.set(year, month, day);
					endCal = DateRangeFormatter.addDaysSkipping(startCal, dayOffset, finalBlocked);
				}

				// Only endDate is written back here; startDate is updated through the range
				// listener in onDatesPicked.
				BillpayDateRangePickerActivity.this.endDate = LocalDate.fromCalendarFields(endCal);
				notifyRangeChanged();
			}
		};
		controller.setMinDate(startCalendar);
		controller.setMaxDate(maxDate);
		controller.setMinSelectDate(adjustedStartCalendar);
		controller.setMaxSelectDate(adjustedEndCalendar);
		// Selects the initial date through the handler above, converting Joda's 1-based month to
		// Calendar's 0-based one (June: 6 becomes 5). It runs before addRangeListener, so
		// onDatesPicked is not attached yet.
		controller.a(initialDate.getYear(), initialDate.getMonthOfYear() - 1, initialDate.getDayOfMonth());

		controller.setHighlightMin(ResourceUtils.getColor(R.color.datePickerBillPaySelectedDayBackgroundColor));
		controller.setHighlightMax(ResourceUtils.getColor(R.color.datePickerBillPayEstimatedDayBackgroundColor));
		controller.setSelectableMin(ResourceUtils.getColor(R.color.datePickerBillPayRangeTextColor));
		controller.setSelectableMax(ResourceUtils.getColor(R.color.datePickerBillPayRangeBackgroundColor));
		controller.setDayDecorator(blocked);

		datePickerView.setController(controller);
		controller.addRangeListener((startDate, endDate) -> onDatesPicked(startDate, endDate));

		ViewListeners.setOnClickListener(doneButton, () -> returnSelectedRange());

		showDates(startDate, endDate);
	}

	/**
	 * Copies the controller's values into the Joda fields, using a() as year, b()+1 as month and
	 * c() as day, which reverses the -1 applied before controller.a. Each with-call starts from
	 * the current field, so this relies on updateVisibility having already set both fields.
	 */
	private void onDatesPicked(a start, a end)
	{
		startDate = startDate
				.withYear(start.a())
				.withMonthOfYear(start.b() + 1)
				.withDayOfMonth(start.c());
		endDate = endDate
				.withYear(end.a())
				.withMonthOfYear(end.b() + 1)
				.withDayOfMonth(end.c());
		showDates(startDate, endDate);

		// The announcement is made only when the controller reports isRangeSelected.
		if (controller.isRangeSelected()) {
			DateRangeFormatter.announceDateRange(datePickerView, controller, startDate);
		}
	}

	/**
	 * Reports the controller's dates, not the startDate and endDate fields, to the listener from
	 * the extras, then closes.
	 */
	private void returnSelectedRange()
	{
		listener.onDateRangeChanged(controller.getStartDate(), controller.getEndDate());
		finish();
	}

	/**
	 * start fills the send-on view and end fills the estimated-arrival view, both formatted by
	 * DateUtils.formatMonth.
	 */
	private void showDates(LocalDate start, LocalDate end)
	{
		sendOnDateView.setText(DateUtils.formatMonth(start.toDate()));
		estimatedArrivalView.setText(DateUtils.formatMonth(end.toDate()));
	}
}
