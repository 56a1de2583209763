package com.cylavel.mfm.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.mfm.live_chat.presentation.view.LiveChatActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    @Test
    public void chatWithTheAgentThenRateIt() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Live Chat");
        app.waitFor(LiveChatActivity.class);
        // Waiting for the online status ensures the chat is connected before anything is typed.
        app.waitForText(app.current().getString(R.string.liveChatResponderStatusOnline));

        // A blank message is kept in the field, not sent.
        app.type(R.id.liveChatSendMessageNewMessage, "   ");
        app.click(R.id.liveChatSendMessageSendBtn);
        app.settle();
        // An empty message list proves the whitespace-only text never became a message.
        assertEquals(0, ((RecyclerView) app.view(R.id.liveChatMessagesList)).getAdapter().getItemCount());

        // The question reaches the agent; the member leaves before the answer, which the menu counts as unread.
        StandInServer.bank().liveChat.answerDelayMs = 5000;
        app.type(R.id.liveChatSendMessageNewMessage, "What is the balance of Everyday Checking?");
        app.click(R.id.liveChatSendMessageSendBtn);
        // The read status confirms the question reached the server before the member leaves.
        app.waitForText(app.current().getString(R.string.liveChatMessageStatusRead));
        app.current().onBackPressed();
        app.settle();
        TextView badge = app.menuEntry("Live Chat").findViewById(R.id.drawerItemBadge);
        app.waitUntil("one unread message on the menu", () -> "1".contentEquals(badge.getText()));

        app.menu("Live Chat");
        app.waitFor(LiveChatActivity.class);
        app.waitForText("Everyday Checking (S0010) has $3,952.12.");
        // A sent status belongs to the member's own messages only (the question shows it was read).
        assertFalse(app.describe().contains(app.current().getString(R.string.liveChatMessageStatusSending)));

        // The agent resolves the chat; the member rates it.
        StandInServer.bank().liveChat.resolve("demo");
        app.waitForText("The chat was resolved by Jamie Rivera.");
        // The rating sheet is the newest dialog Robolectric has recorded, opened by the resolve.
        Dialog sheet = ShadowDialog.getLatestDialog();
        app.tap(sheet.findViewById(R.id.liveChatRatePositiveBtn));
        ((TextView) sheet.findViewById(R.id.liveChatRateInputField)).setText("Quick and clear");
        app.tap(sheet.findViewById(R.id.liveChatRateSubmitButton));
        app.waitForText("Thank you for rating your chat!");
        // The first stored rating of the "demo" chat, as JSON; the positive button is expected to
        // record a Rate of 5 with the typed comment.
        assertEquals("{\"Question\":\"How did we do?\",\"Rate\":5,\"Comment\":\"Quick and clear\"}",
                StandInServer.bank().liveChat.ratings("demo").get(0).get("Ratings").get(0).toString());
    }
}
