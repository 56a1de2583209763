/*
 * Sets a two-minute idle timeout on the server before sign-in, then advances time and reports
 * touches to the current activity. It checks that each touch restarts the timer and that the
 * session ends once the timer runs out.
 */
package com.cylavel.mfm.signin;

import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {
    /** The institution's idle timeout is 2 minutes: touches 90 s apart keep the session; 150 idle seconds start again at sign-in. */
    @Test
    public void idleTimeEndsTheSessionButATouchBeforeKeepsIt() {
        // The setting is placed on the server before signedIn so it is in effect for this sign-in.
        StandInServer.start();
        StandInServer.iws().setting("idleTimeoutMinutes", "2");
        AppDriver app = AppDriver.signedIn();
        // Two rounds of 90 s make 180 s in all, more than the 120 s limit, so staying on the
        // accounts shows that each touch restarted the timer.
        for (int i = 0; i < 2; i++) {
            app.later(90);
            // Android tells the screen of each touch (Activity.onUserInteraction).
            app.current().onUserInteraction();
            app.settle();
            assertTrue(app.describe(), app.current() instanceof AccountsActivity);
        }
        // 150 s with no touch passes the 120 s limit, so the touch that follows leads to the login
        // screen.
        app.later(150);
        app.current().onUserInteraction();
        app.waitFor(LoginActivity.class);
    }
}
