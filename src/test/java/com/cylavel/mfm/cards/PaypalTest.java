package com.cylavel.mfm.cards;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.accounts.AccountsActivity;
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
    public void paymentToCanadaIsSentAndShownInHistory() {
        AppDriver app = AppDriver.signedIn();
        Bank.Account checking = StandInServer.bank().user("demo").members.get(0).accounts.get(0);
        BigDecimal before = checking.balance;
        app.menu("PayPal");
        app.waitFor(PaypalTabsActivity.class);
        app.choose(R.id.paypalAccountDropdown, "Everyday Checking");
        app.type(R.id.paypalRecipientName, "Sam Rivera");
        app.type(R.id.paypalRecipientEmail, "sam.rivera@mail.example");
        app.type(R.id.paypalAmount, "25.00");
        app.check("Payment type personal");
        app.tap("Continue");
        // The recipient's country is asked for, then the payment is reviewed in its currency.
        app.waitFor(PaypalSpecifyCountryActivity.class);
        app.tap("Canada");
        app.waitFor(PaypalPaymentConfirmActivity.class);
        app.shows("Everyday Checking S0010", "Sam Rivera", "sam.rivera@mail.example", "CA", "$25.00", "$34.00");
        app.click(R.id.formPaypalExecutePaymentButton);
        app.waitFor(PaypalStatusActivity.class);
        app.shows("Success", "Funds are available to the recipient at once.");
        assertEquals(0, before.subtract(new BigDecimal("25.00")).compareTo(checking.balance));
        // The payment is in the history, and its details show it.
        app.tap("Back to accounts");
        app.waitFor(AccountsActivity.class);
        app.menu("PayPal");
        app.waitFor(PaypalTabsActivity.class);
        app.tab("History");
        app.waitForText("Sam Rivera");
        app.tap("Sam Rivera");
        app.waitFor(PaypalHistoryViewActivity.class);
        app.shows("$25.00", "PayPal payment to Sam Rivera", "Payment status label completed", "sam.rivera@mail.example", "Everyday Checking S0010");
    }
}
