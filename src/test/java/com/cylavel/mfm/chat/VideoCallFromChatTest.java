/*
 * Has the agent start a video call from inside a live chat, then checks that the chat reports the
 * call's progress to the server. The member accepts the incoming-call screen, and the test waits
 * until the call-state provider from the app's injector reports the room joined. When the member
 * hangs up, the test polls the server's event list for the "demo" chat and pins its exact
 * contents.
 */
package com.cylavel.mfm.chat;

import static org.junit.Assert.assertEquals;


import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.live_chat.presentation.view.LiveChatActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallAcceptCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCallFromChatTest {
    @Test
    public void theAgentCallsFromTheChatAndTheChatHearsTheCallAcceptedAndEnded() {
        AppDriver app = AppDriver.signedIn();
        // Sets up the device for video calls before any call screen opens.
        AppDriver.videoCallDevice();

        app.menu("Live Chat");
        app.waitFor(LiveChatActivity.class);
        app.waitForText(app.current().getString(R.string.liveChatResponderStatusOnline));
        // The agent calls from the chat; the member accepts and joins the call's room.
        StandInServer.bank().liveChat.callMember("demo");
        app.waitFor(VideoChatCallAcceptCallActivity.class);
        app.click(R.id.accept_video_chat_call_dialog_accept_btn);
        app.waitFor(VideoChatCallActivity.class);
        // The provider is fetched from the same injector the app uses, so its state reflects the
        // live call.
        VideoChatCallStateProvider calls = ResourceUtils.injector.getInstance(VideoChatCallStateProvider.class);
        // This state means the room was joined while no remote side is connected, which is enough
        // to hang up from.
        app.waitUntil("the call in its room", () -> calls.getState() == VideoChatCallStateProvider.VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT);
        // The member ends the call; the chat carries each step of the call to the agent.
        app.click(R.id.videoChatCallCancelBtn);
        // The events reach the server asynchronously, so the test waits for at least three before
        // comparing the whole list in order.
        app.waitUntil("three call events", () -> StandInServer.bank().liveChat.events("demo").size() >= 3);
        assertEquals("[IncomingCall, CallAccepted, CallEnded]", StandInServer.bank().liveChat.events("demo").toString());
    }
}
