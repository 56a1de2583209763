package com.cylavel.mfm.signin;

import com.cylavel.mfm.AgreementDeclineWarningActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {
    /** Declining the agreement leaves the user signed out; wrong passwords are answered with the server's message, each time. */
    @Test
    public void declinedAgreementAndWrongPasswords() {
        AppDriver app = AppDriver.atLogin();
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityDeclineButton);
        app.waitFor(AgreementDeclineWarningActivity.class);
        app.tap("Return to login");
        app.waitFor(LoginActivity.class);

        for (String wrong : new String[]{"wrong-1", "wrong-2"}) {
            app.signIn("demo", wrong);
            app.waitFor(DialogActivity.class);
            app.shows("The user ID or password is not correct.");
            app.tap("OK");
            app.waitFor(LoginActivity.class);
        }
        // The agreement was declined, so the next good sign-in asks for it again.
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
    }
}
