/*
 * Sets bill pay to block weekends and one holiday, then signs in and walks a 25.00 payment to City
 * Water through the date picker. A tap on the holiday is refused with a message, while a tap on
 * the Monday is accepted and its receive date checked. The date is then followed through the form,
 * the confirm and status screens, and into the payment the bank records.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.billpay.BillpayDateRangePickerActivity;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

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
        // These settings turn on what the test checks below: a blocked day is refused when tapped,
        // and a projected receive date is shown.
        ObjectNode exclude = StandInServer.bank().featureSettings("BILLPAY").putObject("BillPaySettings")
                .put("ShowProjectedReceiveDate", true).put("PreventBlockedDaySelection", true).putObject("PaymentDaysExclude");
        exclude.putArray("ExcludedDaysOfWeek").add("SATURDAY").add("SUNDAY");
        // LocalDate.toString writes the holiday as yyyy-MM-dd.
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
        // The refused tap brings a message; OK dismisses it before the valid day is tapped.
        app.tapDay(holiday);
        app.waitForText("Payments can't be sent on this day. Choose another date.");
        app.tap("OK");
        app.tapDay(send);
        // A mailed check takes five payment days: the weekend and the holiday don't count.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
        // From the Monday, Tuesday is the holiday, so the payment days are Wednesday, Thursday,
        // Friday, the next Monday and the next Tuesday; the fifth lands 8 days after the send day.
        app.shows(send.format(shown), send.plusDays(8).format(shown));
        app.click(R.id.doneButton);
        app.waitFor(BillpayTabsActivity.class);
        // The chosen day is carried back to the payment form.
        app.waitForText(send.format(shown));
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.shows(send.format(shown));
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        app.shows(send.format(shown));
        Bank.Payment payment = StandInServer.bank().user("demo").members.get(0).payments.get(0);
        // Amount and date are joined into one string, so a failure shows both.
        assertEquals("25.00 " + send, payment.amount + " " + payment.date);
    }
}
