/*
 * Runs a full bill pay session. The member registers and adds a business payee, then pays it at
 * once. A second payment is scheduled a week ahead and then canceled from the history. Each step
 * is also checked against the server's stored payees, payments and transactions.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.billpay.AddPayeeActivity;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentDetailsActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillPayTest {
    @Test
    public void registersAddsAPayeeAndPaysIt() {
        AppDriver app = AppDriver.signedIn();
        app.registerBillPay("Bill Pay");
        app.tab("Payees");
        app.waitForText("City Water");
        app.click(R.id.floatingActionButton);
        app.waitFor(AddPayeeActivity.class);
        // The explicit type argument is needed because view is generic and tap expects a View.
        app.tap(app.<android.view.View>view(R.id.payeeTypeBusiness));
        app.type(R.id.formName, "Lakeside Gas");
        app.type(R.id.formAddr1, "400 Harbor Road");
        app.type(R.id.formCity, "Lakeside");
        app.type(R.id.formState, "Minnesota");
        app.type(R.id.formPostalCode, "55401");
        app.type(R.id.formPhone, "6125550199");
        app.type(R.id.formPayAcct, "GAS-7781");
        app.click(R.id.payeeSubmit);
        app.waitFor(BillpayTabsActivity.class);
        app.click(R.id.submitPaymentButton);
        // The first submit goes with no amount, to check the validation message.
        app.waitForText("Enter a valid amount.");
        app.type(R.id.amountField, "42.50");
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.shows("Everyday Checking", "Lakeside Gas", "$42.50");
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        Bank.Payment paid = member.payments.get(0);
        app.waitForText(paid.id);
        app.shows("Lakeside Gas", "$42.50");
        // The test expects the new payee third in the server's list, after the payees already
        // there.
        assertEquals("PROCESSED 42.50 Lakeside Gas", paid.status + " " + paid.amount + " " + member.payees.get(2).name);
        // The payment must show up as the first transaction of the first account.
        assertEquals("Bill payment to Lakeside Gas", member.accounts.get(0).transactions.get(0).description);

        // A second payment to the same payee, scheduled a week ahead; the history lists both, and the scheduled one is canceled.
        app.tap("Another payment");
        app.waitFor(BillpayTabsActivity.class);
        app.choose(R.id.payeeDropdown, "Lakeside Gas");
        app.type(R.id.amountField, "60.00");
        app.click(R.id.deliverDatePicker);
        // A date a week ahead makes the payment scheduled, so the history shows it with "Will be
        // paid on".
        app.pickDate(LocalDate.now().plusDays(7));
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        app.tap("Another payment");
        app.waitFor(BillpayTabsActivity.class);
        app.tab("History");
        app.waitForText("Will be paid on");
        app.shows("$60.00", "$42.50");
        app.tap("$60.00");
        app.waitFor(BillpayPaymentDetailsActivity.class);
        app.tap("Cancel payment");
        app.tap("OK");
        app.waitForText("The payment was deleted.");
        app.tap("OK");
        app.waitFor(BillpayTabsActivity.class);
        // The canceled payment stays in the server's list at index 1 with status CANCELED.
        assertEquals("CANCELED 60.00", member.payments.get(1).status + " " + member.payments.get(1).amount);
    }
}
