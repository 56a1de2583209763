/*
 * Enters three wrong passwords in a row, dismissing each error dialog, and expects the lockout
 * screen to stay up. It then backs out to login and shows that the right password is refused.
 */
package com.cylavel.mfm.signin;

import static org.junit.Assert.assertFalse;

import com.cylavel.mfm.UserLockoutActivity;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserLockoutTest {
    /**
     * The third wrong password in a row locks the user: the server's message, then the lockout screen, and the sign-in
     * stops there (no session); Back leads to the login screen, where even the right password is refused.
     */
    @Test
    public void repeatedWrongPasswordsLockTheUser() {
        AppDriver app = AppDriver.atLogin();
        // Each round dismisses its dialog with OK; after the third, the app goes on to
        // UserLockoutActivity.
        for (String wrong : new String[]{"wrong-1", "wrong-2", "wrong-3"}) {
            app.signIn("demo", wrong);
            app.waitFor(DialogActivity.class);
            app.tap("OK");
        }
        app.waitFor(UserLockoutActivity.class);
        // Three seconds later the lockout screen is still current, so it does not return to
        // sign-in on its own.
        app.later(3);
        app.waitFor(UserLockoutActivity.class);
        assertFalse(StandInServer.bank().signedIn("demo"));

        app.current().onBackPressed();
        app.waitFor(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(DialogActivity.class);
        // The locked user's correct password gets this message and no session.
        app.shows("The user is locked out.");
        assertFalse(StandInServer.bank().signedIn("demo"));
    }
}
