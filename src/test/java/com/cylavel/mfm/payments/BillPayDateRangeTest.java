package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.billpay.BillpayDateRangePickerActivity;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.github.citux.datetimepicker.date.MonthView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillPayDateRangeTest {
    @Test
    public void picksASendDateAndSeesTheArrivalRange() {
        AppDriver app = AppDriver.atLogin();
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        member.billPayAgreement = true;
        member.billPayAccount = member.accounts.get(0).id;
        // The institution shows the projected receive date: the send date is picked with the range it takes to arrive.
        StandInServer.bank().featureSettings("BILLPAY").putObject("BillPaySettings").put("ShowProjectedReceiveDate", true);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        app.menu("Bill Pay");
        app.waitFor(BillpayTabsActivity.class);
        app.choose(R.id.payeeDropdown, "City Water");
        app.type(R.id.amountField, "25.00");
        app.click(R.id.deliverDatePicker);
        app.waitFor(BillpayDateRangePickerActivity.class);
        LocalDate send = LocalDate.now().plusDays(3);
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
        // The calendar lists the months from this one; the send day is touched in its month.
        MonthView month = (MonthView) ((ViewGroup) app.view(R.id.datePickerView)).getChildAt(send.getMonthValue() == LocalDate.now().getMonthValue() ? 0 : 1);
        touchDay:
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == send.getDayOfMonth()) {
                    app.touch(month, x, y);
                    break touchDay;
                }
            }
        }
        // A mailed check takes five days to reach the payee.
        app.shows(send.format(shown), send.plusDays(5).format(shown));
        app.click(R.id.doneButton);
        app.waitFor(BillpayTabsActivity.class);
        app.waitForText(send.format(shown));
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        Bank.Payment payment = member.payments.get(0);
        assertEquals("25.00 " + send, payment.amount + " " + payment.date);
    }
}
