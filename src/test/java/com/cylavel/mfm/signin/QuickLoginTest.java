/*
 * With fingerprint sign-in on, asks StandInServer for two quick sign-in requests and delivers each
 * as a notification whose content intent opens QuickLoginActivity. It then reads the result the
 * server recorded under each request ID.
 */
package com.cylavel.mfm.signin;

import static org.junit.Assert.assertEquals;


import com.cylavel.mfm.quick_login.QuickLoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    /**
     * With biometric sign-in on, a quick sign-in request pushed for the member opens the quick login screen: the
     * fingerprint approves the sign-in on the other system; a second request declined at the prompt is not approved.
     */
    @Test
    public void fingerprintApprovesAQuickSignInAndCancelDeclinesIt() throws Exception {
        AppDriver app = AppDriver.signedInWithFingerprint();

        // push posts the server's request as a notification and returns it; sending its
        // contentIntent does what a tap on the notification would.
        app.push(StandInServer.bank().requestQuickLogin("demo", "web-1", "a laptop")).contentIntent.send();
        app.waitFor(QuickLoginActivity.class);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.waitForText("Your sign-in was approved.");
        assertEquals("SUCCEEDED", StandInServer.bank().quickLoginResult("web-1"));
        app.tap("OK");

        app.push(StandInServer.bank().requestQuickLogin("demo", "web-2", "a laptop")).contentIntent.send();
        app.waitFor(QuickLoginActivity.class);
        // The prompt gets a user-cancel error instead of a fingerprint.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        // The answer is awaited by polling the server, since no screen text is checked for the
        // decline.
        app.waitUntil("the phone's answer", () -> StandInServer.bank().quickLoginResult("web-2") != null);
        assertEquals("CANCELED", StandInServer.bank().quickLoginResult("web-2"));
    }
}
