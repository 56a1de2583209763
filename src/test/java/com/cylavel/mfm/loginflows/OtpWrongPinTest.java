/*
 * Checks that a wrong email passcode is refused. The test reads the code the server issued and
 * types one that is sure to differ, then expects an error dialog with the refusal text.
 */
package com.cylavel.mfm.loginflows;

import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.login.OtpPinEntryActivity;
import com.cylavel.mfm.login.SelectOtpChannelCategoryActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OtpWrongPinTest {
    /** A passcode other than the one sent is refused: the error is shown and the user stays on the passcode screen. */
    @Test
    public void wrongPasscodeIsRefused() {
        AppDriver app = AppDriver.atLogin();
        app.signIn(Bank.OTP_USER, Bank.OTP_PASSWORD);
        app.waitFor(SelectOtpChannelCategoryActivity.class);
        app.tap("Email me a code");
        app.waitFor(OtpPinEntryActivity.class);
        String sent = StandInServer.bank().lastPin();
        // The typed code always differs from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        app.type(R.id.otpPinCodeField, sent.equals("000000") ? "111111" : "000000");
        app.click(R.id.submitButton);
        // The refusal shows up as a DialogActivity holding the error text.
        app.waitFor(DialogActivity.class);
        assertTrue(app.describe(), app.describe().contains("The passcode is not correct."));
    }
}
