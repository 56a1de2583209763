/*
 * Starts from a member who is signed in with fingerprint sign-in turned on, then signs off. It
 * drives Robolectric's ShadowBiometricPrompt from the login screen's biometric button: one failed
 * match, then a success, then five failures in a row. StandInServer's signedIn is checked after
 * each stage to show when a session exists. The lockout ends with the button asking for a password
 * sign-in instead of opening the prompt.
 */
package com.cylavel.mfm.signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BiometricSignInTest {
    /**
     * After a password sign-in the member turns biometric sign-in on in the settings (the phone's prompt is answered with
     * the enrolled finger), signs off, and signs in from the login screen's biometric button with the fingerprint after
     * one finger that doesn't match; repeated mismatches lock biometric sign-in.
     */
    @Test
    public void fingerprintSignsInAfterTheMemberTurnsItOn() {
        AppDriver app = AppDriver.signedInWithFingerprint();
        // The app is left on a screen holding the Settings biometric switch, and that switch must
        // be on.
        assertTrue(((CompoundButton) app.view(R.id.settingsSwitchBiometric).findViewById(R.id.settingsSwitchToggle)).isChecked());

        app.signOff();
        assertFalse(StandInServer.bank().signedIn("demo"));
        app.click(R.id.floatingActionButton);
        // step lets the prompt open before the shadow is told how the session ends.
        app.step();
        // A finger that doesn't match: the prompt stays open for another try, and the enrolled finger then signs in.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        // After one failure the app is still on LoginActivity and no session exists on the server.
        app.settle();
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(StandInServer.bank().signedIn("demo"));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.waitFor(AccountsActivity.class);
        assertTrue(StandInServer.bank().signedIn("demo"));

        // As many mismatches as the institution allows (its fingerprint lockoutThreshold, 5) lock biometric sign-in:
        // the lockout message, and the member must turn it on again.
        app.signOff();
        app.click(R.id.floatingActionButton);
        app.step();
        // Five failures match the institution's lockoutThreshold. The step after each lets the app
        // handle it before the next one.
        for (int i = 0; i < 5; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            app.step();
        }
        app.waitFor(DialogActivity.class);
        app.shows("Biometric sign-in locked");
        app.tap("OK");
        app.waitFor(LoginActivity.class);
        app.click(R.id.floatingActionButton);
        // Once locked, the button no longer prompts; it shows this message and the member stays
        // signed out.
        app.waitForText("To use biometric sign-in, sign in with your password and turn it on in Settings.");
        assertFalse(StandInServer.bank().signedIn("demo"));
    }
}
