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

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {
    @Test
    public void callASpecialistThenEndAndRateTheCall() {
        AppDriver app = AppDriver.signedIn();
        AppDriver.videoCallDevice();

        app.menu("Video Chat");
        app.waitFor(VideoChatActivity.class);
        app.tap("Loans");
        app.waitFor(VideoChatCallActivity.class);
        VideoChatCallStateProvider calls = ResourceUtils.injector.getInstance(VideoChatCallStateProvider.class);
        app.waitUntil("the call in its room", () -> calls.getState() == VideoChatCallStateProvider.VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT);
        String room = StandInServer.bank().videoChat.calls("demo").get(0).split(" ")[1];
        assertEquals("[loans " + room + " on 0 null]", StandInServer.bank().videoChat.calls("demo").toString());

        app.click(R.id.videoChatCallCancelBtn);
        app.waitFor(VideoChatRateCallActivity.class);
        app.click(R.id.videoChatRateCallPositiveBtn);
        app.type(R.id.videoChatRateCallInputField, "Helpful");
        app.click(R.id.videoChatRateCallSubmitButton);
        app.waitFor(VideoChatActivity.class);
        String rated = "[loans " + room + " ended 5 Helpful]";
        app.waitUntil(rated, () -> rated.equals(StandInServer.bank().videoChat.calls("demo").toString()));
    }
}
