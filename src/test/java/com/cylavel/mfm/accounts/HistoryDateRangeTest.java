package com.cylavel.mfm.accounts;

import android.content.Context;
import android.graphics.Point;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.ui.daterangepicker.DateRangeMonthView;
import com.cylavel.ofxclmobile.R;
import com.github.citux.datetimepicker.date.MonthView;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityManager;

import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the calendar lays out the months of the range.
@Config(qualifiers = "h1600dp")
public class HistoryDateRangeTest {
    @Test
    public void theCalendarShowsTheHistoryOfTheChosenDays() {
        AppDriver app = AppDriver.signedIn();
        app.tap("Everyday Checking");
        app.waitFor(AccountRootActivity.class);
        app.waitForText("Electric Utility");
        // The calendar: the first and the last day of the range, then OK; the history is fetched for those days.
        app.click(R.id.calendarPicker);
        app.waitFor(DialogActivity.class);
        // A screen reader's touch on a day in the range tells it as one that can be chosen.
        LocalDate first = LocalDate.now().minusDays(12);
        assertTrue(hoverDay(app, first).isEnabled());
        tapDay(app, first);
        tapDay(app, LocalDate.now().minusDays(9));
        app.click(R.id.buttonOk);
        app.waitFor(AccountRootActivity.class);
        // The answer for those days takes the place of the whole history the list showed: the bill of 3 days ago leaves it.
        app.waitUntil("the chosen days' history", () -> app.describe().contains("Grocery Market") && !app.describe().contains("Electric Utility"));
        app.shows("Check 1043", "-$150.00");
        assertFalse(app.describe(), app.describe().contains("Payroll Deposit"));
    }

    /** Taps the day in the calendar: its month's view (tagged with its year and month) is touched where the day is drawn. */
    private static void tapDay(AppDriver app, LocalDate day) {
        DateRangeMonthView month = month(app, day);
        Point at = AppDriver.dayPoint(month, day);
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0));
        app.step();
    }

    /** Touches the day as a screen reader's user does (a hover over it) and gives what the reader is told of it. */
    private static AccessibilityEvent hoverDay(AppDriver app, LocalDate day) {
        ShadowAccessibilityManager reader = Shadows.shadowOf((AccessibilityManager) app.current().getSystemService(Context.ACCESSIBILITY_SERVICE));
        reader.setEnabled(true);
        reader.setTouchExplorationEnabled(true);
        DateRangeMonthView month = month(app, day);
        Point at = AppDriver.dayPoint(month, day);
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, at.x, at.y, 0);
        hover.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        month.dispatchGenericMotionEvent(hover);
        reader.setTouchExplorationEnabled(false);
        reader.setEnabled(false);
        return Iterables.getLast(reader.getSentAccessibilityEvents());
    }

    /** The view of the day's month in the calendar. */
    private static DateRangeMonthView month(AppDriver app, LocalDate day) {
        DateRangeMonthView month = (DateRangeMonthView) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof DateRangeMonthView
                && v.getTag() instanceof Map && Integer.valueOf(day.getYear()).equals(((Map<?, ?>) v.getTag()).get(MonthView.VIEW_PARAMS_YEAR))
                && Integer.valueOf(day.getMonthValue() - 1).equals(((Map<?, ?>) v.getTag()).get(MonthView.VIEW_PARAMS_MONTH)));
        assertNotNull("no month of " + day + " in the calendar", month);
        return month;
    }
}
