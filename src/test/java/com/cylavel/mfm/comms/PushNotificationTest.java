/*
 * Pushes a plain deep-link message to the app sitting at the login screen and checks that the
 * notification shows the title and body fetched from the server.
 */
package com.cylavel.mfm.comms;

import android.app.Notification;

import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Test
    public void pushMessageIsFetchedFromTheServerAndShown() throws Exception {
        AppDriver app = AppDriver.atLogin();
        // The arguments are user, type, title, body, link, and a final flag set to false so the
        // message is not secured.
        Notification shown = app.push(StandInServer.bank().notify("demo", "DeepLinking", "New in the app", "See what's new in this version.", "ofxclmobile://go?screen=About", false));
        assertEquals("New in the app", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See what's new in this version.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
