/*
 * Signs off a member who has fingerprint sign-in on and checks that the login screen opens a
 * biometric prompt by itself. The test answers that prompt without clicking the floating action
 * button.
 */
package com.cylavel.mfm.signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BiometricStartupPromptTest {
    /**
     * A member who turned biometric sign-in on (which asks for the fingerprint at start-up) signs off: the login
     * screen asks for the fingerprint by itself, without a tap on its biometric button, and the enrolled finger signs in.
     */
    @Test
    public void loginScreenAsksForTheFingerprintAtStartUp() {
        AppDriver app = AppDriver.signedInWithFingerprint();

        app.signOff();
        // One step after sign-off lets the login screen start; nothing is clicked, so the prompt
        // answered below is the one the screen opened.
        app.step();
        assertTrue(app.current() instanceof LoginActivity);
        // No session exists before the fingerprint, and one exists after it.
        assertFalse(StandInServer.bank().signedIn("demo"));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.waitFor(AccountsActivity.class);
        assertTrue(StandInServer.bank().signedIn("demo"));
    }
}
