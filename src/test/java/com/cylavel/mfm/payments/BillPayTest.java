package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.billpay.AddPayeeActivity;
import com.cylavel.mfm.billpay.BillpayAgreementActivity;
import com.cylavel.mfm.billpay.BillpayRegistrationActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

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
        app.menu("Bill Pay");
        app.waitFor(BillpayAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(BillpayRegistrationActivity.class);
        app.click(R.id.registerButton);
        app.waitFor(BillpayTabsActivity.class);
        app.tab("Payees");
        app.waitForText("City Water");
        app.click(R.id.floatingActionButton);
        app.waitFor(AddPayeeActivity.class);
        app.settle();
        throw new AssertionError(app.describe());
    }
}
