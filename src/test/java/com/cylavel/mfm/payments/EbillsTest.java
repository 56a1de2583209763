/*
 * Pays a payee's e-bill. The payee's e-bill panel opens the bill, which shows its statement
 * balance. Paying it fills the payment form with the due date and balance. The test then confirms
 * the payment and checks that the server marks the e-bill paid with the new payment's id.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.billpay.ViewEbillsPayeeActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EbillsTest {
    @Test
    public void paysAPayeesEbill() {
        AppDriver app = AppDriver.signedIn();
        app.registerBillPay("Bill Pay");
        app.tab("Payees");
        app.waitForText("Lakeside Power");
        // Lakeside Power's row shows its e-bill panel; the member taps it and pays the statement balance.
        View name = AppDriver.find(app.current().getWindow().getDecorView(), v -> v.getId() == R.id.payee_name
                && "Lakeside Power".contentEquals(((TextView) v).getText()));
        app.tap(((View) name.getParent()).findViewById(R.id.ebillPanel));
        app.waitFor(ViewEbillsPayeeActivity.class);
        app.waitForText("Statement balance: $112.40");
        app.tap("Pay bill");
        app.waitFor(BillpayTabsActivity.class);
        // The payment form opened from the e-bill shows the bill's due date.
        app.waitForText("Due date: December");
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.shows("Lakeside Power", "$112.40");
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        Bank.Payment paid = member.payments.get(0);
        app.waitForText(paid.id);
        app.shows("Lakeside Power", "$112.40");
        // Settling the e-bill stores "Paid" followed by the payment id, which ties the bill to the
        // payment.
        assertEquals("112.40 Paid " + paid.id, paid.amount + " " + member.ebills.get(0).settled);
    }
}
