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
            long end = System.currentTimeMillis() + 10000;
            while (calls.getState() != VideoChatCallStateProvider.VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT
                    && System.currentTimeMillis() < end) {
                app.step();
            }
            assertEquals(VideoChatCallStateProvider.VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT, calls.getState());
            List<String> made = StandInServer.bank().videoChat.calls("demo");
            String room = made.get(made.size() - 1).split(" ")[1];
            assertEquals("loans " + room + " on 0 null", made.get(made.size() - 1));

            app.click(R.id.videoChatCallCancelBtn);
            app.waitFor(VideoChatRateCallActivity.class);
            app.click(R.id.videoChatRateCallPositiveBtn);
            app.type(R.id.videoChatRateCallInputField, comment);
            app.click(R.id.videoChatRateCallSubmitButton);
            app.waitFor(VideoChatActivity.class);
            String rated = "loans " + room + " ended 5 " + comment;
            end = System.currentTimeMillis() + 10000;
            while (!rated.equals(last(StandInServer.bank().videoChat.calls("demo"))) && System.currentTimeMillis() < end) {
                app.step();
            }
            assertEquals(rated, last(StandInServer.bank().videoChat.calls("demo")));
        }
        // The history tab lists both calls.
        app.tab("Tab call history");
        long end = System.currentTimeMillis() + 10000;
        while (app.describe().split("Jamie Rivera").length < 3 && System.currentTimeMillis() < end) {
            app.step();
        }
        assertEquals(3, app.describe().split("Jamie Rivera").length);
    }

    private static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }
}
