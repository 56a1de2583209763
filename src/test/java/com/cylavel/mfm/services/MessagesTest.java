/*
 * Reads an unread message, replies to it, then sends a new one, checking the unread badge and the
 * server's messages along the way. The badge shows "1" before the welcome message is opened and
 * nothing afterwards, and the reply appears in the list as "Re: …". The new message is first sent
 * without a subject, which must raise a dialog and send nothing, then sent with one. The first
 * member must end with three messages: the original, the reply and the new one.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.messages.MessageReplyActivity;
import com.cylavel.mfm.messages.MessageViewActivity;
import com.cylavel.mfm.messages.MessagesActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void unreadMessageIsReadRepliedToAndANewOneSent() {
        AppDriver app = AppDriver.signedIn();
        app.settle();
        assertEquals("1", badge(app));
        app.menu("Messages");
        app.waitFor(MessagesActivity.class);
        app.tap("Welcome to mobile banking");
        app.waitFor(MessageViewActivity.class);
        app.shows("Your account is ready to use.");
        app.action(R.id.actionReply);
        app.waitFor(MessageReplyActivity.class);
        app.type(R.id.messageReplyText, "Thank you");
        app.action(R.id.actionCompose);
        app.waitForText("Your message was sent.");
        app.tap("OK");
        // waitFor returns the activity, so back is pressed on the message view itself to return to
        // the list.
        app.waitFor(MessageViewActivity.class).onBackPressed();
        app.waitFor(MessagesActivity.class);
        app.waitForText("Re: Welcome to mobile banking");
        assertEquals("", badge(app));

        // A new message from the action button: without a subject the screen says so and sends nothing.
        app.click(R.id.floatingActionButton);
        app.waitFor(MessageReplyActivity.class);
        app.type(R.id.messageCreateText, "Please raise my card limit.");
        app.action(R.id.actionCompose);
        app.waitFor(DialogActivity.class);
        // The expected text comes from the app's own msgSubjEmpty string resource, so the check
        // follows whatever that resource holds.
        app.shows(app.current().getString(R.string.msgSubjEmpty));
        app.tap("OK");
        app.waitFor(MessageReplyActivity.class);
        app.type(R.id.subjectText, "Card limit");
        app.action(R.id.actionCompose);
        app.tap("OK");
        app.waitFor(MessagesActivity.class);
        app.waitForText("Card limit");
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        // The total of three is reached only if the attempt without a subject sent nothing.
        assertEquals(3, member.messages.size());
        // startsWith lets the stored body carry more after the typed reply text.
        assertTrue(member.messages.get(1).body.startsWith("Thank you"));
        assertEquals("Card limit", member.messages.get(2).subject);
    }

    /** The side menu's badge on Messages, "" when it shows none. */
    private static String badge(AppDriver app) {
        // Takes the first view in the window whose drawerItemTitle child is a TextView reading
        // "Messages". item is used without a null check, so a missing entry throws here.
        View item = AppDriver.find(app.current().getWindow().getDecorView(), v -> v.findViewById(R.id.drawerItemTitle) instanceof TextView
                && "Messages".contentEquals(((TextView) v.findViewById(R.id.drawerItemTitle)).getText()));
        TextView b = item.findViewById(R.id.drawerItemBadge);
        // A hidden badge counts as "", whatever text it still holds.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }
}
