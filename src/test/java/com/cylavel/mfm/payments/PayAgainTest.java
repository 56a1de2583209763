/*
 * Makes a bill payment, then repeats it from History with "Pay again" and a changed amount, and
 * checks that both payments reach the server. The first payment, 25.00 to City Water, goes through
 * the form, confirm and status screens. History then opens its details, and "Pay again" returns to
 * the tabs form already filled in. After that prefill is checked, the amount becomes 31.75 and is
 * submitted the same way, so the first member's payment list must end with both.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentDetailsActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayAgainTest {
    @Test
    public void paysAProcessedPaymentAgainWithAnotherAmount() {
        AppDriver app = AppDriver.signedIn();
        app.registerBillPay("Bill Pay");
        app.choose(R.id.payeeDropdown, "City Water");
        app.type(R.id.amountField, "25.00");
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        app.tap("Another payment");
        app.waitFor(BillpayTabsActivity.class);
        app.tab("History");
        app.tap("$25.00");
        app.waitFor(BillpayPaymentDetailsActivity.class);
        app.tap("Pay again");
        app.waitFor(BillpayTabsActivity.class);
        // The form (there once the bill pay settings are in) takes the payment: its payee, account and amount.
        app.waitUntil("the payment's amount in the form", () -> app.current().findViewById(R.id.amountField) != null
                && "25.00".contentEquals(((TextInputLayout) app.view(R.id.amountField)).getEditText().getText()));
        // Joining payee, account and amount with spaces lets one assertion report all three
        // prefilled values together. The account label includes its id, "Everyday Checking S0010".
        assertEquals("City Water Everyday Checking S0010 25.00", text(app.view(R.id.payeeDropdown)) + " " + text(app.view(R.id.accountDropdown))
                + " " + ((TextInputLayout) app.view(R.id.amountField)).getEditText().getText());
        app.type(R.id.amountField, "31.75");
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.shows("City Water", "$31.75");
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        app.tap("Another payment");
        app.waitFor(BillpayTabsActivity.class);
        app.tab("History");
        app.waitForText("$31.75");
        // Both amounts are listed, because repeating a payment adds a new one and leaves the first
        // in History.
        app.shows("$25.00");
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        // first is index 0 and again is the last index. With exactly two payments these are the
        // 25.00 and the 31.75 ones.
        Bank.Payment first = member.payments.get(0), again = member.payments.get(member.payments.size() - 1);
        // Two payments to the same payee, the second with the changed amount.
        assertEquals("2 25.00 31.75 true", member.payments.size() + " " + first.amount + " " + again.amount + " " + again.payeeId.equals(first.payeeId));
    }

    /**
     * Expects each dropdown view to hold a TextView with id dropdownText and returns its text. It
     * serves both the payee and the account dropdowns.
     */
    private static CharSequence text(View dropdown) {
        return ((TextView) dropdown.findViewById(R.id.dropdownText)).getText();
    }
}
