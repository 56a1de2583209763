package com.cylavel.mfm.transfers;

import com.cylavel.mfm.billpay.AddPayeeActivity;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PayAPersonTest {
    @Test
    public void addsAPersonAndPaysThem() {
        AppDriver app = AppDriver.signedIn();
        app.registerBillPay("Pay a Person");
        app.tab("Payees");
        app.click(R.id.floatingActionButton);
        app.waitFor(AddPayeeActivity.class);
        app.type(R.id.formName, "Sam Rivera");
        app.type(R.id.formAddr1, "18 Birch Lane");
        app.type(R.id.formCity, "Lakeside");
        app.type(R.id.formState, "Minnesota");
        app.type(R.id.formPostalCode, "55401");
        app.type(R.id.formPhone, "6125550142");
        app.type(R.id.formPayAcct, "DANA-77");
        app.click(R.id.payeeSubmit);
        app.waitFor(BillpayTabsActivity.class);
        // The payees of Pay a Person are persons only: the member's business payees stay out.
        app.waitForText("Sam Rivera");
        // The screen description is searched for one of the member's business payees, which must
        // be absent from this list.
        assertFalse(app.describe().contains("City Water"));
        app.type(R.id.amountField, "25.00");
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.shows("Everyday Checking", "Sam Rivera", "$25.00");
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        // The test reads the first payment as the one just made.
        Bank.Payment paid = member.payments.get(0);
        app.waitForText(paid.id);
        app.shows("Sam Rivera", "$25.00");
        // The new payee is read at index 2, after the member's two existing payees. PayeeType
        // comes from its JSON details, where a missing field would give an empty string.
        assertEquals("PROCESSED 25.00 INDIVIDUAL DANA-77", paid.status + " " + paid.amount + " " + member.payees.get(2).details.path("PayeeType").asText()
                + " " + member.payees.get(2).accountNumber);
    }
}
