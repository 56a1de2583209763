package com.cylavel.mfm.comms;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.push_notifications.MfmFirebaseMessagingService;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.math.BigDecimal;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NudgeTest {
    @Test
    public void theNudgeTheMembersBalanceCallsForShowsAndItsActionOpensTheTransferScreen() {
        AppDriver app = AppDriver.launch();
        // The device grants the app's install-time permissions; the institution turns its Eltenix nudges on.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        StandInServer.iws().setting("accountFlag", "Y");
        StandInServer.iws().settingXml("eltenixConfig", "<value>Y</value>");
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);

        // The nudge server's low-balance campaign ($5,000.00) finds the member's checking account below it and pushes its nudge.
        Bundle push = new Bundle();
        StandInServer.bank().nudge("demo", new BigDecimal("5000.00")).forEach(push::putString);
        Robolectric.buildService(MfmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        long end = System.currentTimeMillis() + 15000;
        while (nm.getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            app.step();
        }
        List<Notification> shown = nm.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Low balance", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Everyday Checking is down to $3,952.12. Move money from savings?",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping it opens the screen its action names.
        app.openLink(Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
        app.waitFor(TransferActivity3.class);
    }
}
