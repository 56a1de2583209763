package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewPayeeTest {
    @Test
    public void opensAPayeeAndDeletesIt() {
        AppDriver app = AppDriver.signedIn();
        app.registerBillPay("Bill Pay");
        app.tab("Payees");
        app.waitForText("City Water");
        ListView payees = app.openPayee(0);
        app.shows("CITY WATER");
        app.action(R.id.actionDeletePayee);
        app.waitForText("Delete payee");
        app.shows("(88120)");
        app.tap("OK");
        app.waitFor(BillpayTabsActivity.class);
        app.waitForText("Lakeside Power");
        app.tab("Payees");
        app.later(1);
        assertEquals(1, payees.getCount() - payees.getFooterViewsCount());
        assertEquals("Lakeside Power", StandInServer.bank().user("demo").members.get(0).payees.get(0).name);
    }
}
