/*
 * Declares the view and presenter contract for a single video-chat call screen. The view side
 * covers progress and empty states, the call layout with an optional legal notice, display of a
 * remote participant, a redirect to a signing URL with a callback URL, errors and a recording
 * indicator. The presenter side receives what the call is about, either a history entry or a
 * specialist. It reacts to participant, connection, signing-URL and error events. It drives
 * accepting, declining, starting and ending a call and the mute and video toggles, and it exposes
 * call state through getters.
 */
package com.cylavel.mfm.video_chat.presentation.contract;

import com.cylavel.mfm.mvp.presentation.Presenter;
import com.cylavel.mfm.mvp.view.PresentedView;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.model.LegalNotificationModel;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity;
import com.twilio.video.RemoteParticipant;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface VideoChatContract {

    interface VideoChatView extends PresentedView {

        void showProgress();

        void hideProgress();

        void showEmptyState();

        void showCallView(VideoChatCallActivity.VideoChatCallViewType userFrom, @Nullable LegalNotificationModel legalNotificationModel);

        void showRemoteParticipant(RemoteParticipant remoteParticipant);

        void showRedirect(@Nonnull String docuSignUrl, @Nonnull String callbackUrl);

        void showError(String message);

        void onText(String type);

        void setRecordingIndicator(boolean isRecording);
    }

    interface VideoChatPresenter extends Presenter<VideoChatView> {

        void showCallHistory(@Nullable CallHistory callHistory);

        void showSpecialist(SpecialistSkill specialist);

        void onRemoteParticipant(RemoteParticipant remoteParticipant);

        void onDocuSignUrl(String docuSignUrl);

        void cancelSpecialistTimeout();

        void onRedirect(String s);

        void acceptCall();

        void declineCall(String reason);

        void startCall();

        void onCallError(String message);

        void onConnected();

        void onDisconnected();

        void onStart2();

        void onPause();

        void toggleMute();

        void toggleVideo();

        CallHistory getCallHistory();

        boolean isCallActive();

        void refresh();

        boolean isRecording();

        void onStop2();

        /**
         * Unlike loadMessages in CallListContract, this returns a call-state value rather than
         * nothing.
         */
        VideoChatCallStateProvider.VideoChatCallState loadMessages();

        String getDocuSignUrl();

        SpecialistSkill getSpecialist();

        void endCall();

        boolean isConnected();
    }
}
