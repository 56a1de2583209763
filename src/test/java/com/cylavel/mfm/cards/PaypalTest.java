/*
 * Sends a $25 payment from the checking account through the PayPal screens and checks that the
 * StandInServer balance dropped by 25. It then cancels the pending payment from the history and
 * checks that the record reads REFUNDED and that the balance is back where it started. The Account
 * object is held for the whole test, so each assertion sees the server's current balance.
 */
package com.cylavel.mfm.cards;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.paypal.PaypalHistoryViewActivity;
import com.cylavel.mfm.paypal.PaypalPaymentConfirmActivity;
import com.cylavel.mfm.paypal.PaypalSpecifyCountryActivity;
import com.cylavel.mfm.paypal.PaypalStatusActivity;
import com.cylavel.mfm.paypal.PaypalTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaypalTest {
    @Test
    public void unclaimedPaymentIsSentListedAndCancelled() {
        AppDriver app = AppDriver.signedIn();
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        Bank.Account checking = member.accounts.stream().filter(a -> a.name.equals("Everyday Checking")).findFirst().get();
        // BigDecimal is immutable, so before keeps the starting value even after checking.balance
        // takes a new one.
        BigDecimal before = checking.balance;
        app.menu("PayPal");
        app.waitFor(PaypalTabsActivity.class);
        app.choose(R.id.paypalAccountDropdown, "Everyday Checking");
        app.type(R.id.paypalRecipientName, "Sam Ray");
        app.type(R.id.paypalRecipientEmail, "sam.ray@mail.example");
        app.type(R.id.paypalAmount, "25.00");
        app.check("Personal");
        app.tap("Continue");
        // No country was given: the member picks the recipient's country before the review.
        app.waitFor(PaypalSpecifyCountryActivity.class);
        app.tap("Canada");
        app.waitFor(PaypalPaymentConfirmActivity.class);
        app.shows("Everyday Checking", "$25.00", "Sam Ray", "sam.ray@mail.example", "CA");
        app.click(R.id.formPaypalExecutePaymentButton);
        app.waitFor(PaypalStatusActivity.class);
        app.shows("Success", "$25.00", "Sam Ray");
        // compareTo returns 0 when the values are equal, whatever their scale, so an exact 25 must
        // have left the account.
        assertEquals(0, before.subtract(new BigDecimal("25")).compareTo(checking.balance));
        // The recipient has no PayPal account: the payment waits unclaimed, and the member cancels it from the history.
        app.tap("Another transaction");
        app.waitFor(PaypalTabsActivity.class);
        app.tab("History");
        app.tap("Sam Ray");
        app.waitFor(PaypalHistoryViewActivity.class);
        app.shows("Pending", "sam.ray@mail.example");
        app.click(R.id.cancelPaymentButton);
        app.waitForText("The payment was canceled.");
        // The member's first PayPal record is a JSON node, and after the cancel its Status field
        // must read REFUNDED.
        assertEquals("REFUNDED", member.paypal.get(0).get("Status").asText());
        // A zero difference from the starting balance means the whole 25 went back to the account.
        assertEquals(0, before.compareTo(checking.balance));
        app.tap("OK");
        app.waitFor(PaypalTabsActivity.class);
    }
}
