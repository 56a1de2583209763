package com.cylavel.mfm.comms;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.push_notifications.MfmFirebaseMessagingService;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SecuredPushSignedOutTest {
    @Test
    public void securedPushShowsOnlyItsPublicPartAndAsksForASignIn() throws Exception {
        AppDriver app = AppDriver.atLogin();
        String id = StandInServer.bank().notify("demo", "info", "You have a new message", "Your loan application was approved.", null, true);

        Bundle push = new Bundle();
        push.putString("notificationId", id);
        Robolectric.buildService(MfmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification"));
        long end = System.currentTimeMillis() + 15000;
        while (nm.getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            app.step();
        }
        List<Notification> shown = nm.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("You have a new message", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));

        shown.get(0).contentIntent.send();
        assertEquals(LoginActivity.class, app.settle().getClass());
    }
}
