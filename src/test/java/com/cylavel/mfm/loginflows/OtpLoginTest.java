/*
 * Walks a sign-in that needs a texted passcode and a choice between two memberships. It then
 * switches membership from the accounts screen. The passcode typed is the one the server last
 * issued, and each step waits for its screen before acting.
 */
package com.cylavel.mfm.loginflows;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.account_selector.AccountSelectorActivity;
import com.cylavel.mfm.accounts.AccountsActivity;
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
public class OtpLoginTest {
    /** Password, then a passcode sent by text, then the choice of one of two memberships, to that membership's accounts, then a switch from the accounts screen to the other one's. */
    @Test
    public void passcodeAndMembershipChoiceSignIn() {
        StandInServer.start();
        // The server is started first so that this user's agreement can be marked accepted before
        // the app signs in, which leaves no agreement screen in the flow.
        StandInServer.bank().user(Bank.OTP_USER).agreementAccepted = true;
        AppDriver app = AppDriver.atLogin();
        app.signIn(Bank.OTP_USER, Bank.OTP_PASSWORD);
        app.waitFor(SelectOtpChannelCategoryActivity.class);
        app.tap("Text me a code");
        app.waitFor(OtpPinEntryActivity.class);
        // The server keeps the last passcode it issued, so the test types exactly what was sent.
        app.type(R.id.otpPinCodeField, StandInServer.bank().lastPin());
        app.click(R.id.submitButton);
        app.waitFor(AccountSelectorActivity.class);
        // The selector shows each membership by a masked number; the first one must be listed.
        assertTrue(app.describe(), app.describe().contains("***567"));
        app.tap("***321");
        app.waitFor(AccountsActivity.class);
        app.waitForText("Joint Checking");
        // The second membership's accounts include Joint Checking and not the first membership's
        // Everyday Checking, which shows the right accounts were loaded.
        assertFalse(app.describe(), app.describe().contains("Everyday Checking"));
        // From the accounts screen the member switches to the first membership.
        app.action(R.id.menuChooseMembership);
        app.tap("Alex Jordan");
        app.waitForText("Everyday Checking");
    }
}
