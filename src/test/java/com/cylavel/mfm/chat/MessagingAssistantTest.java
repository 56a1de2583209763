/*
 * Drives a signed-in app into the assistant chat and sends one visitor line, then checks that the
 * messaging service got exactly that line and showed the assistant's answer. It then minimizes the
 * chat and checks that a later answer puts an unread count of 1 on the menu entry.
 */
package com.cylavel.mfm.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.nuance.chat.MessagingService;
import com.nuance.chat.components.NuanceMessagingActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingAssistantTest {
    @Test
    public void talkWithTheAssistantAndSeeItsUnreadAnswersInTheMenu() {
        // The server is started before its bank's feature settings are changed, so the change is
        // in place when AppDriver.signedIn() signs in.
        StandInServer.start();
        // The middleware names the feature in words, as the app's feature lookups allow.
        StandInServer.bank().featureSettings("NUANCE_MESSAGING").put("Id", "Nuance Messaging");
        AppDriver app = AppDriver.signedIn();
        app.menu("Assistant");
        app.waitFor(NuanceMessagingActivity2.class);
        ((EditText) AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof EditText)).setText("Can I raise my card limit?");
        app.tap("Send");
        assertEquals(List.of("Can I raise my card limit?"), MessagingService.fromVisitor());
        MessagingService.answer("Yes, from Card Controls.");
        app.waitForText("Assistant: Yes, from Card Controls.");

        // The chat is minimized; the assistant's next line is counted on the menu entry.
        app.current().onBackPressed();
        app.settle();
        MessagingService.answer("Anything else?");
        TextView badge = app.menuEntry("Assistant").findViewById(R.id.drawerItemBadge);
        // contentEquals compares against the CharSequence that getText returns; the wait polls
        // until the count shows.
        app.waitUntil("one unread answer on the menu", () -> "1".contentEquals(badge.getText()));
        System.out.println("PROBE " + app.describe());
    }
}
