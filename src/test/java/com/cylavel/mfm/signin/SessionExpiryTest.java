/*
 * Ends every session on StandInServer while the member is on the accounts, then taps an account so
 * a request meets the expired session, and checks the login screen's title and button.
 */
package com.cylavel.mfm.signin;

import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {
    /** The server ends the session: the next request (an account's history) takes the member back to the login screen. */
    @Test
    public void expiredSessionReturnsToTheLoginScreen() {
        AppDriver app = AppDriver.signedIn();
        StandInServer.bank().expireSessions();
        app.tap("Everyday Checking");
        app.waitFor(LoginActivity.class);
        app.shows("Account login", "Sign in");
    }
}
