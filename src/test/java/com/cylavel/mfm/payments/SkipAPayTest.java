/*
 * Skips a loan's next payment and checks that the server applied it. The fee account is picked
 * from a dropdown, and then the confirm, agreement and status screens follow in that order. The
 * checks compare the status screen with the due date the server now holds, and the fee account's
 * balance with its value before the skip.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.skip_a_pay.SkipAPayActivity;
import com.cylavel.mfm.skip_a_pay.SkipAPayAgreementActivity;
import com.cylavel.mfm.skip_a_pay.SkipAPayConfirmActivity;
import com.cylavel.mfm.skip_a_pay.SkipAPayStatusActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SkipAPayTest {
    @Test
    public void skipsTheLoansNextPayment() {
        AppDriver app = AppDriver.signedIn();
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        // Saved before any step so the fee can be checked as a difference: the balance must drop
        // by exactly 25.00.
        BigDecimal before = member.accounts.get(0).balance;
        app.menu("Skip a Payment");
        app.waitFor(SkipAPayActivity.class);
        app.waitForText("Auto Loan");
        app.click(R.id.feeDropdown);
        app.pick("Everyday Checking");
        app.waitFor(SkipAPayActivity.class);
        app.click(R.id.skipAPayButton);
        app.waitFor(SkipAPayConfirmActivity.class);
        app.shows("Auto Loan", "Everyday Checking", "25.00");
        app.click(R.id.skipAPayConfirmButton);
        app.waitFor(SkipAPayAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(SkipAPayStatusActivity.class);
        // The expected text is built from the server's moved due date with pattern "MMMM d, yyyy"
        // in Locale.US, so the screen must show the new date in that form.
        app.waitForText(member.accounts.get(2).dueDate.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)));
        app.shows("Success", "Auto Loan", "$25.00");
        // Account index 2's due date must equal today plus twelve days, plus one month. For
        // example, a run on the 1st of a 31-day month gives the 13th, and one month on gives the
        // 13th of the next month.
        assertEquals(LocalDate.now().plusDays(12).plusMonths(1), member.accounts.get(2).dueDate);
        // BigDecimal.equals compares scale as well as value. So 100.00 minus 25.00 is 75.00, and a
        // stored balance of 75.0 would fail.
        assertEquals(before.subtract(new BigDecimal("25.00")), member.accounts.get(0).balance);
    }
}
