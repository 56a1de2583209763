/*
 * Opens Everyday Checking, picks a date range in the calendar dialog, and checks that the list
 * then holds only that range's transactions. tapDay finds the month view for a date through the
 * view's tag and simulates a tap where the day is drawn.
 */
package com.cylavel.mfm.accounts;

import android.view.MotionEvent;

import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.ui.daterangepicker.DateRangeMonthView;
import com.cylavel.ofxclmobile.R;
import com.github.citux.datetimepicker.date.MonthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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
        // These two ends fall on the grocery and check payments of 12 and 9 days ago, which leaves
        // the utility bill of 3 days ago outside the range.
        tapDay(app, LocalDate.now().minusDays(12));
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
        DateRangeMonthView month = (DateRangeMonthView) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof DateRangeMonthView
                && v.getTag() instanceof Map && Integer.valueOf(day.getYear()).equals(((Map<?, ?>) v.getTag()).get(MonthView.VIEW_PARAMS_YEAR))
                && Integer.valueOf(day.getMonthValue() - 1).equals(((Map<?, ?>) v.getTag()).get(MonthView.VIEW_PARAMS_MONTH)));
        assertNotNull("no month of " + day + " in the calendar", month);
        // The view is scanned on a 4-pixel grid, and the first point that getDayFromLocation maps
        // to the day is tapped.
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == day.getDayOfMonth()) {
                    // A down and then an up at the same point make the view take it as a tap; step
                    // then lets the app handle it before the next tap.
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                    app.step();
                    return;
                }
            }
        }
        // Reached when no grid point falls on the day, for example when the view has zero height
        // because it was never laid out.
        throw new AssertionError("no day " + day + " drawn in its month");
    }
}
