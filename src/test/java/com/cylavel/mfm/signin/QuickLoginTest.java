package com.cylavel.mfm.signin;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;

import com.cylavel.mfm.push_notifications.MfmFirebaseMessagingService;
import com.cylavel.mfm.quick_login.QuickLoginActivity;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    /**
     * With biometric sign-in on, a quick sign-in request pushed for the member opens the quick login screen: the
     * fingerprint approves the sign-in on the other system; a second request declined at the prompt is not approved.
     */
    @Test
    public void fingerprintApprovesAQuickSignInAndCancelDeclinesIt() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        AppDriver app = AppDriver.signedIn();
        app.menu("Settings");
        app.waitFor(SettingsActivity.class);
        app.view(R.id.settingsSwitchBiometric).findViewById(R.id.settingsSwitchToggle).performClick();
        app.tap("Biometric enroll yes button");
        app.step();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.tap("OK");

        openPush(app, StandInServer.bank().requestQuickLogin("demo", "web-1", "a laptop"));
        app.waitFor(QuickLoginActivity.class);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.waitForText("Authenticate success");
        assertEquals("SUCCEEDED", StandInServer.bank().quickLoginResult("web-1"));
        app.tap("OK");

        openPush(app, StandInServer.bank().requestQuickLogin("demo", "web-2", "a laptop"));
        app.waitFor(QuickLoginActivity.class);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        long end = System.currentTimeMillis() + 15000;
        while (StandInServer.bank().quickLoginResult("web-2") == null && System.currentTimeMillis() < end) {
            app.step();
        }
        assertEquals("CANCELED", StandInServer.bank().quickLoginResult("web-2"));
    }

    /** The push arrives and the member taps its notification. */
    private static void openPush(AppDriver app, String notificationId) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification");
        manager.cancelAll();
        ShadowNotificationManager nm = Shadows.shadowOf(manager);
        Bundle push = new Bundle();
        push.putString("notificationId", notificationId);
        Robolectric.buildService(MfmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        long end = System.currentTimeMillis() + 15000;
        while (nm.getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            app.step();
        }
        Notification shown = nm.getAllNotifications().get(0);
        shown.contentIntent.send();
    }
}
