/*
 * Screen for choosing one transfer date. Extras supply the change listener, an optional
 * blocked-day decorator, and the initial, min and max dates. The initial date is moved off a
 * blocked day, the controller's a(year, month, day) refuses blocked days with a warning dialog,
 * and Done passes the controller's end date to the listener and closes the screen.
 */
package com.cylavel.mfm.eft;

import android.widget.Button;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.daterangepicker.BlockedDayDecorator;
import com.cylavel.mfm.ui.daterangepicker.DateRangeDayPickerView;
import com.cylavel.mfm.ui.daterangepicker.DateRangePickerController;
import com.cylavel.mfm.ui.daterangepicker.OnDateChangedListener;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.ofxclmobile.R;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public class EftDatePickerActivity extends MfmActivity {
	public static final String selectorKey = LangUtils.newToken();
	public static final String disabledDatesKey = LangUtils.newToken();
	public static final String initialDateKey = LangUtils.newToken();
	public static final String minDateKey = LangUtils.newToken();
	public static final String maxDateKey = LangUtils.newToken();

	private DateRangePickerController rangePicker;
	private OnDateChangedListener dateChangeListener;
	@RecordManaged
	private LocalDate selectedDate;

	@InjectView(R.id.datePickerView)
	private DateRangeDayPickerView datePickerView;
	@InjectView(R.id.doneButton)
	private Button doneButton;

	public EftDatePickerActivity() {
		super(UiRegionRegistry.eftDatePickerRegion);
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.eft_date_picker_activity);
		setTitle(R.string.titleSelectDate);
		// Extras are read on every call; an absent disabledDatesKey leaves the decorator null,
		// which turns off all blocked-day checks.
		dateChangeListener = (OnDateChangedListener) getExtra(selectorKey);
		BlockedDayDecorator dayDecorator = (BlockedDayDecorator) getExtra(disabledDatesKey);
		final String weekendWarning = ResourceUtils.getString(R.string.eftWeekendWarningMessage);
		Calendar initialCal = (Calendar) getExtra(initialDateKey);
		// Move an initial date that falls on a blocked day
		if (dayDecorator != null && dayDecorator.isDayBlocked(initialCal)) {
			initialCal = DateRangeFormatter.addDaysSkipping(initialCal, 1, dayDecorator);
		}
		// Only seeded when null, so a date already picked is kept when the view is rebuilt.
		if (selectedDate == null) {
			selectedDate = LocalDate.fromCalendarFields(initialCal);
		}

		Calendar minDate = (Calendar) getExtra(minDateKey);
		Calendar maxDate = (Calendar) getExtra(maxDateKey);

		rangePicker = new DateRangePickerController() {
			// Starts at today; the call to a further down replaces it with selectedDate.
			Calendar current = Calendar.getInstance();

			@Override
			public com.github.citux.datetimepicker.date.d.a getStartDate() {
				return new com.github.citux.datetimepicker.date.d.a(current);
			}

			@Override
			public com.github.citux.datetimepicker.date.d.a a() {
				return new com.github.citux.datetimepicker.date.d.a(current);
			}

			@Override
			public void a(final int year, final int month, final int day) {
				// Only used for the blocked-day test; month is zero-based here, as Calendar
				// expects.
				Calendar calendar = Calendar.getInstance(Locale.US);
				calendar.set(year, month, day);
				// A blocked pick changes nothing and sends no change notification.
				if (dayDecorator != null && dayDecorator.isDayBlocked(calendar)) {
					MfmApp.showDialog(weekendWarning);
					return;
				}
				current.set(year, month, day);
				selectedDate = LocalDate.fromCalendarFields(current);
				notifyDateChanged();
			}
		};
		rangePicker.setMinDate(minDate);
		rangePicker.setMaxDate(maxDate);
		rangePicker.setMinSelectDate(minDate);
		rangePicker.setMaxSelectDate(maxDate);
		// Joda months run 1 to 12 and Calendar's run 0 to 11, so for example 3 becomes 2. This
		// seeds current through the override above, before the decorator is attached.
		rangePicker.a(selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth());
		rangePicker.setDayDecorator(dayDecorator);

		datePickerView.setController(rangePicker);
		// Announces only when the controller reports a selected range.
		rangePicker.addRangeListener((start, end) -> announceRange());

		ViewListeners.setOnClickListener(doneButton, this::onDoneClicked);
	}

	private void announceRange() {
		if (rangePicker.isRangeSelected()) {
			DateRangeFormatter.announceDateRange(datePickerView, rangePicker, selectedDate);
		}
	}

	private void onDoneClicked() {
		// Needs the selectorKey extra; the listener gets the controller's end date, not
		// selectedDate.
		dateChangeListener.onDateChanged(rangePicker.getEndDate());
		finish();
	}

}
