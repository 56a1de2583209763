/*
 * Runs failed sign-ins in order on one AppDriver: an agreement declined after a good password, two
 * wrong passwords, and a good password refused for a blocking warning code. Each one ends back on
 * LoginActivity. StandInServer's state carries from one to the next, so the closing sign-in still
 * meets the agreement that was declined at the start.
 */
package com.cylavel.mfm.signin;

import static org.junit.Assert.assertFalse;

import com.cylavel.mfm.AgreementDeclineWarningActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.login.LoginErrorActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {
    /**
     * Declining the agreement leaves the user signed out; wrong passwords are answered with the server's message, each
     * time; a membership blocked by a warning code gets the sign-in error screen with the server's message.
     */
    @Test
    public void declinedAgreementAndWrongPasswords() {
        AppDriver app = AppDriver.atLogin();
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityDeclineButton);
        app.waitFor(AgreementDeclineWarningActivity.class);
        app.tap("Return to login");
        app.waitFor(LoginActivity.class);
        // Declining leaves no session on the server even though the password was right.
        assertFalse(StandInServer.bank().signedIn("demo"));

        // Two wrong passwords, one fewer than the three that lock the user in UserLockoutTest, so
        // the right password still signs in later.
        for (String wrong : new String[]{"wrong-1", "wrong-2"}) {
            app.signIn("demo", wrong);
            app.waitFor(DialogActivity.class);
            app.shows("The user ID or password is not correct.");
            app.tap("OK");
            app.waitFor(LoginActivity.class);
        }
        // The core has put a warning code that blocks online banking on the membership: the right password is refused
        // with the server's message on the sign-in error screen.
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        // The code is added to the first member only, and the expected message names that member's
        // number.
        member.blockingWarningCodes.add("17");
        app.signIn("demo", "Demo1234");
        app.waitFor(LoginErrorActivity.class);
        app.shows("Online banking is blocked on membership " + member.number + " (warning code 17). Please call us.");
        app.click(R.id.goBackButton);
        app.waitFor(LoginActivity.class);
        // The code is cleared so that the last sign-in is not blocked.
        member.blockingWarningCodes.clear();

        // The agreement was declined, so the next good sign-in asks for it again.
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
    }
}
