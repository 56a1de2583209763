package com.cylavel.mfm.live_chat.presentation;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.cylavel.mfm.live_chat.data.twilio.MessageListener;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallAcceptCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.media.VideoChatUtils;

@MemberScoped
public class IncomingCallHandler implements MessageListener {

    @Override
    public void onEventReceived(Message message) {
        if (message.attributes != null) {
            if (message.attributes.type == MessageAttributes.MessageType.IncomingCall
                    && VideoChatUtils.isEnabled()
                    && ResourceUtils.injector.getInstance(VideoChatCallStateProvider.class).getState()
                    == VideoChatCallStateProvider.VideoChatCallState.NOT_CONNECTED) {
                VideoChatCallAcceptCallActivity.start(message);
            } else if (message.attributes.type == MessageAttributes.MessageType.CallCanceled
                    && VideoChatUtils.isEnabled()
                    && ResourceUtils.currentActivity() != null
                    && ResourceUtils.currentActivity().getClass().equals(VideoChatCallAcceptCallActivity.class)) {
                ResourceUtils.currentActivity().finish();
            }
        }
    }
}
