package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.cylavel.mfm.billpay.BillpayAgreementActivity;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayRegistrationActivity;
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
        app.menu("Bill Pay");
        app.waitFor(BillpayAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(BillpayRegistrationActivity.class);
        app.click(R.id.registerButton);
        app.waitFor(BillpayTabsActivity.class);
        app.tab("Payees");
        app.waitForText("Lakeside Power");
        // The payees tab's list (the history tab's list has the same id): the e-bill badge on Lakeside Power's row.
        View payees = AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof ListView && v.getId() == R.id.bpListView);
        AppDriver.find(payees, v -> v.getId() == R.id.ebillPanel && v.isShown()).performClick();
        app.waitFor(ViewEbillsPayeeActivity.class);
        app.shows("Lakeside Power", "$112.40", "$25.00");
        app.click(R.id.buttonPayBill);
        app.waitFor(BillpayTabsActivity.class);
        app.click(R.id.submitPaymentButton);
        app.waitFor(BillpayPaymentConfirmActivity.class);
        app.shows("Everyday Checking", "Lakeside Power", "$112.40");
        app.click(R.id.confirmButton);
        app.waitFor(BillpayPaymentStatusActivity.class);
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        Bank.Payment paid = member.payments.get(0);
        app.waitForText(paid.id);
        assertEquals("112.40 " + member.payees.get(1).id + " Paid " + paid.id, paid.amount + " " + paid.payeeId + " " + member.ebills.get(0).settled);
    }
}
