package com.cylavel.mfm.comms;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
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

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Test
    public void pushMessageIsFetchedFromTheServerAndShown() throws Exception {
        AppDriver app = AppDriver.atLogin();
        String id = StandInServer.bank().notify("demo", "DeepLinking", "New in the app", "See what's new in this version.", "ofxclmobile://go?screen=About", false);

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
        assertEquals("New in the app", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See what's new in this version.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
