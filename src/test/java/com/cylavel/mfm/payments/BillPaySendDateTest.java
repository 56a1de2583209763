/*
 * Checks the bill pay send-date picker against blocked days. The BILLPAY feature settings are
 * written on the server before sign-in: weekends are excluded, blocked days may not be chosen, and
 * one holiday is excluded. Tapping the holiday must give the blocked-day message. Tapping the
 * Monday before it must show that Monday and a projected receive date that skips blocked days. The
 * payment then goes through confirm and status and is recorded on the server with that date.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.billpay.BillpayDateRangePickerActivity;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.citux.datetimepicker.date.MonthView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillPaySendDateTest {
    @Test
    public void picksASendDayAroundTheBlockedDays() {
        AppDriver app = AppDriver.atLogin();
        // A Monday in the coming week; the Tuesday after it is a holiday, and no payment is made on weekends.
        LocalDate send = LocalDate.now().plusDays(7).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate holiday = send.plusDays(1);
        // These settings must be in place before signIn, because the app gets them with the
        // sign-in.
        ObjectNode exclude = StandInServer.bank().featureSettings("BILLPAY").putObject("BillPaySettings")
                .put("ShowProjectedReceiveDate", true).put("PreventBlockedDaySelection", true).putObject("PaymentDaysExclude");
        exclude.putArray("ExcludedDaysOfWeek").add("SATURDAY").add("SUNDAY");
        // LocalDate.toString gives the ISO yyyy-MM-dd form.
        exclude.putArray("ExcludedDates").add(holiday.toString());
        // The institution's bill pay settings come with the sign-in.
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        app.registerBillPay("Bill Pay");
        app.choose(R.id.payeeDropdown, "City Water");
        app.type(R.id.amountField, "25.00");
        app.click(R.id.deliverDatePicker);
        app.waitFor(BillpayDateRangePickerActivity.class);
        tapDay(app, holiday);
        app.waitForText("Payments can't be sent on this day. Choose another date.");
        app.tap("OK");
        tapDay(app, send);
        // A mailed check takes five payment days: the weekend and the holiday don't count.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
        // Counting five payment days after the Monday: Tuesday is the holiday, Wednesday to Friday
        // are days 1 to 3, the weekend is skipped, and Monday and Tuesday are days 4 and 5. That
        // lands on send plus 8.
        app.shows(send.format(shown), send.plusDays(8).format(shown));
        app.click(R.id.doneButton);
        app.waitFor(BillpayTabsActivity.class);
        app.waitForText(send.format(shown));
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.shows(send.format(shown));
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        app.shows(send.format(shown));
        Bank.Payment payment = StandInServer.bank().user("demo").members.get(0).payments.get(0);
        // The server must hold the amount as typed and the send date in the same form as
        // send.toString().
        assertEquals("25.00 " + send, payment.amount + " " + payment.date);
    }

    /** A finger on {@code day} in the picker's month list (the month draws its own days). */
    private static void tapDay(AppDriver app, LocalDate day) {
        // Each month in the list keeps its parameters in its tag, with a zero-based month, hence
        // getMonthValue() - 1; March, with value 3, is stored as 2.
        @SuppressWarnings("unchecked")
        MonthView month = (MonthView) AppDriver.find(app.view(R.id.datePickerView), v -> v instanceof MonthView
                && ((Map<String, Integer>) v.getTag()).get(MonthView.VIEW_PARAMS_MONTH) == day.getMonthValue() - 1);
        // Scans the view in a 4-pixel grid and asks it which day lies under each point; the first
        // point on the wanted day is used.
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == day.getDayOfMonth()) {
                    // A down and then an up at the same point form a tap, which the month view
                    // handles itself.
                    for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
                    }
                    // Lets the app react to the tap before the caller goes on.
                    app.step();
                    return;
                }
            }
        }
        // Reached only when no grid point maps to the day, for example if the month view has no
        // size yet.
        throw new AssertionError("no " + day + " on the picker");
    }
}
