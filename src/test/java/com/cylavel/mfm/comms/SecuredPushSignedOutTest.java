/*
 * Pushes a secured message to a signed-out app. The test checks that the notification shows only
 * its title with no body, and that opening it lands on the login screen.
 */
package com.cylavel.mfm.comms;

import android.app.Notification;

import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SecuredPushSignedOutTest {
    @Test
    public void securedPushShowsOnlyItsPublicPartAndAsksForASignIn() throws Exception {
        AppDriver app = AppDriver.atLogin();
        // The final true marks the message secured, which keeps its body off the notification.
        Notification shown = app.push(StandInServer.bank().notify("demo", "info", "You have a new message", "Your loan application was approved.", null, true));
        assertEquals("You have a new message", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNull(shown.extras.getCharSequence(Notification.EXTRA_TEXT));

        shown.contentIntent.send();
        // settle returns the current activity, which must be the login screen.
        assertEquals(LoginActivity.class, app.settle().getClass());
    }
}
