/*
 * Signs off through the drawer header and confirms the dialog. It then checks that the server
 * session is gone and that Back on the login screen does not lead back to the accounts.
 */
package com.cylavel.mfm.signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    /** Sign off, confirmed: the server ends the session, the login screen shows, and Back does not bring the accounts back. */
    @Test
    public void signOutEndsTheSessionAndBackDoesNotReturn() {
        AppDriver app = AppDriver.signedIn();
        assertTrue(StandInServer.bank().signedIn("demo"));
        app.click(R.id.drawerHeaderSignOff);
        app.waitFor(DialogActivity.class);
        app.shows("Do you want to sign off?");
        app.tap("OK");
        app.waitFor(LoginActivity.class);
        // settle lets the sign-off finish before the server is asked about the session.
        app.settle();
        assertFalse(StandInServer.bank().signedIn("demo"));
        // Back is called on the activity directly; describe() gives the current screen in the
        // failure message.
        app.current().onBackPressed();
        app.settle();
        assertFalse(app.describe(), app.current() instanceof AccountsActivity);
    }
}
