/*
 * Turns on the bank's maintenance flag on StandInServer while the member is signed in. It checks
 * that an account tap, and then a new sign-in, both end at a Maintenance Mode dialog and back at
 * login. Clearing the flag then lets sign-in reach the accounts.
 */
package com.cylavel.mfm.signin;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceModeTest {
    /** In maintenance a member's request and a new sign-in are answered with the maintenance message; after it the member signs in. */
    @Test
    public void maintenanceAnswersRequestsAndSignInUntilItEnds() {
        AppDriver app = AppDriver.signedIn();
        StandInServer.bank().maintenance = true;
        // The tap sends a request, and that request is what meets the maintenance answer.
        app.tap("Everyday Checking");
        app.waitFor(DialogActivity.class);
        app.shows("Maintenance Mode");
        app.tap("OK");
        app.waitFor(LoginActivity.class);

        app.signIn("demo", "Demo1234");
        app.waitFor(DialogActivity.class);
        app.shows("Maintenance Mode");
        app.tap("OK");
        app.waitFor(LoginActivity.class);

        // With the flag cleared, the same credentials reach the accounts, so the earlier refusals
        // came from maintenance alone.
        StandInServer.bank().maintenance = false;
        app.signIn("demo", "Demo1234");
        app.waitFor(AccountsActivity.class);
    }
}
