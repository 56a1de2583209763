/*
 * Checks the plain password sign-in: AppDriver.signedIn should leave the app signed in, and the
 * only assertion is that the accounts screen is in front.
 */
package com.cylavel.mfm.login;

import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    @Test
    public void passwordSignInAcceptsTheAgreementAndShowsTheAccounts() {
        AppDriver app = AppDriver.signedIn();
        assertTrue(app.current() instanceof AccountsActivity);
    }
}
