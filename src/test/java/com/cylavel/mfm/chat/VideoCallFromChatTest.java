package com.cylavel.mfm.chat;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.live_chat.presentation.view.LiveChatActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallAcceptCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCallFromChatTest {
    @Test
    public void theAgentCallsFromTheChatAndTheChatHearsTheCallAcceptedAndEnded() {
        AppDriver app = AppDriver.signedIn();
        // The device: camera and microphone allowed, drawing over other apps allowed, a ringtone it can play.
        Application device = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(device).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Android creates the app's call service when the call screen starts and binds it.
        Intent call = new Intent(device, VideoChatService.class);
        ServiceController<VideoChatService> service = Robolectric.buildService(VideoChatService.class, call);
        Shadows.shadowOf(device).setComponentNameAndServiceForBindServiceForIntent(call, new ComponentName(device, VideoChatService.class),
                service.get().new LocalBinder() {
                    @Override
                    public VideoChatService getService() {
                        if (!VideoChatService.running) {
                            service.create().startCommand(0, 1);
                        }
                        return super.getService();
                    }
                });

        app.menu("Live Chat");
        app.waitFor(LiveChatActivity.class);
        app.waitForText(app.current().getString(R.string.liveChatResponderStatusOnline));
        // The agent calls from the chat; the member accepts and joins the call's room.
        StandInServer.bank().liveChat.callMember("demo");
        app.waitFor(VideoChatCallAcceptCallActivity.class);
        app.click(R.id.accept_video_chat_call_dialog_accept_btn);
        app.waitFor(VideoChatCallActivity.class);
        VideoChatCallStateProvider calls = ResourceUtils.injector.getInstance(VideoChatCallStateProvider.class);
        long end = System.currentTimeMillis() + 10000;
        while (calls.getState() != VideoChatCallStateProvider.VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT
                && System.currentTimeMillis() < end) {
            app.step();
        }
        assertEquals(VideoChatCallStateProvider.VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT, calls.getState());
        // The member ends the call; the chat carries each step of the call to the agent.
        app.click(R.id.videoChatCallCancelBtn);
        end = System.currentTimeMillis() + 10000;
        while (StandInServer.bank().liveChat.events("demo").size() < 3 && System.currentTimeMillis() < end) {
            app.step();
        }
        assertEquals("[IncomingCall, CallAccepted, CallEnded]", StandInServer.bank().liveChat.events("demo").toString());
    }
}
