/*
 * Opens a link to a screen that needs a signed-in member. The link must lead to sign-in first,
 * then the app agreement, and only then to the stop-payment screen.
 */
package com.cylavel.mfm.menu;

import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.check_stop_payment.CheckStopPaymentActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberDeepLinkTest {
    @Test
    public void linkToAMembersScreenOpensItAfterSignIn() {
        AppDriver app = AppDriver.atLogin();
        // %20 is a URL-encoded space in the screen name.
        app.openLink("ofxclmobile://go?screen=Check%20Stop%20Payment");
        app.waitFor(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        // The linked screen is opened only after the agreement is accepted.
        app.waitFor(CheckStopPaymentActivity.class);
    }
}
