/*
 * Turns biometric sign-in on at the server and opens OfmWizardLoginActivity directly, then checks
 * the empty-field message. It goes through the user ID step to AuthWizardActivity, fills the
 * password input found in that screen's view tree, submits, and accepts the agreement.
 */
package com.cylavel.mfm.signin;

import android.view.View;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.configurable_fields.AuthWizardActivity;
import com.cylavel.mfm.login.OfmWizardLoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WizardSignInTest {
    /**
     * The institution's sign-in runs as the middleware's wizard: an empty user ID is answered by the screen, then the
     * user ID step and the password step lead to the accounts.
     */
    @Test
    public void wizardSignInReachesTheAccounts() {
        StandInServer.start();
        StandInServer.iws().biometricEnabled(true);
        AppDriver app = AppDriver.launch().activate(OfmWizardLoginActivity.class);
        app.click(R.id.signin_button);
        app.shows("This field is required.");
        app.type(R.id.loginField, "demo");
        app.click(R.id.signin_button);
        app.waitFor(AuthWizardActivity.class);
        View password = null;
        // The view tree is searched again after each step, for at most 500 steps, until a
        // SelectableClearableTextInput shows up. If none appears, password stays null and the next
        // line fails on it.
        for (int i = 0; i < 500 && password == null; i++) {
            app.step();
            password = AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof SelectableClearableTextInput);
        }
        ((SelectableClearableTextInput) password).getEditText().setText("Demo1234");
        app.click(R.id.submitButton);
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
    }
}
