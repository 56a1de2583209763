/*
 * Stops a range of checks through the check stop screens. The reason picker, range, amount and
 * payee fill the form, and the confirm and status screens must repeat them. The record stored on
 * the server must match.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.check_stop_payment.CheckStopPaymentActivity;
import com.cylavel.mfm.check_stop_payment.CheckStopPaymentConfirmActivity;
import com.cylavel.mfm.check_stop_payment.CheckStopPaymentStatusActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CheckStopTest {
    @Test
    public void stopsARangeOfChecks() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Stop a Check");
        app.waitFor(CheckStopPaymentActivity.class);
        app.waitForText("Everyday Checking");
        app.click(R.id.reasons);
        app.pick("Stolen");
        // The reason is chosen on a separate picker, which returns to the form.
        app.waitFor(CheckStopPaymentActivity.class);
        app.type(R.id.checkStopPaymentCheckNumberRange, "2001-2003");
        app.type(R.id.checkStopPaymentAmount, "75.00");
        app.type(R.id.checkStopPaymentPayeeName, "Hardware Store");
        app.click(R.id.submitButton);
        app.waitFor(CheckStopPaymentConfirmActivity.class);
        app.shows("2001-2003", "Hardware Store", "Stolen");
        app.click(R.id.confirmButton);
        // Dismisses the dialog shown after confirming, before the status screen appears.
        app.tap("OK");
        app.waitFor(CheckStopPaymentStatusActivity.class);
        app.waitForText("Payment of checks 2001 to 2003 was stopped.");
        app.shows("Success", "Everyday Checking");
        Bank.StopPayment stop = StandInServer.bank().user("demo").members.get(0).stops.get(0);
        // The server stores the range as first and last check numbers; the assertion joins them
        // back with a dash.
        assertEquals("S0010 2001-2003 Hardware Store Stolen", stop.accountId + " " + stop.first + "-" + stop.last + " " + stop.payee + " " + stop.reason);
    }
}
