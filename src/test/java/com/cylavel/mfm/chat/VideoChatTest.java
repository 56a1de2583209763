/*
 * Places two video calls in a row from the specialists list, ending and rating each one, then
 * checks the call history. Each call's server record is a space-separated line: the specialist,
 * the room, the status, the rating and the comment. The test reads the room from the newest
 * record, then waits for that same record to change to ended, with the rating and comment.
 */
package com.cylavel.mfm.chat;

import static org.junit.Assert.assertEquals;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatActivity;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatRateCallActivity;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {
    @Test
    public void callASpecialistTwiceRatingEachCallThenSeeBothInTheHistory() {
        AppDriver app = AppDriver.signedIn();
        AppDriver.videoCallDevice();

        app.menu("Video Chat");
        app.waitFor(VideoChatActivity.class);
        VideoChatCallStateProvider calls = ResourceUtils.injector.getInstance(VideoChatCallStateProvider.class);
        // Two calls one after the other from the specialists list, each in its own room, ended and rated.
        for (String comment : new String[]{"Helpful", "Quick answer"}) {
            app.tap("Loans");
            app.waitFor(VideoChatCallActivity.class);
            // The call must reach its room before hanging up, or the server record would not yet
            // hold a room.
            app.waitUntil("the call in its room", () -> calls.getState() == VideoChatCallStateProvider.VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT);
            // The room is the second word of the newest record, so "loans R on 0 null" yields R.
            String room = last(StandInServer.bank().videoChat.calls("demo")).split(" ")[1];
            // A freshly started call reads "on" with rating 0 and a null comment.
            assertEquals("loans " + room + " on 0 null", last(StandInServer.bank().videoChat.calls("demo")));

            app.click(R.id.videoChatCallCancelBtn);
            app.waitFor(VideoChatRateCallActivity.class);
            app.click(R.id.videoChatRateCallPositiveBtn);
            app.type(R.id.videoChatRateCallInputField, comment);
            app.click(R.id.videoChatRateCallSubmitButton);
            app.waitFor(VideoChatActivity.class);
            String rated = "loans " + room + " ended 5 " + comment;
            // After rating, the same record should read, for example, "loans R ended 5 Helpful";
            // the poll allows for the update to arrive late.
            app.waitUntil(rated, () -> rated.equals(last(StandInServer.bank().videoChat.calls("demo"))));
        }
        // The history tab lists both calls.
        app.tab("Call history");
        // Splitting the screen text on the agent's name gives three pieces only when the name
        // appears exactly twice, once per call.
        app.waitUntil("two calls in the history", () -> app.describe().split("Jamie Rivera").length == 3);
    }

    /**
     * Returns the newest call record; it throws if the list is empty, so it is only called after a
     * call has started.
     */
    private static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }
}
