/*
 * Callback contract for the view side of a video call: add or remove local and remote Twilio video
 * tracks, react to participant changes and the end of the call, and reflect the video, audio,
 * screen-sharing and mute toggles.
 */
package com.cylavel.mfm.video_chat.presentation.view.service;

import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.VideoTrack;

public interface VideoChatCallListener {
    void addLocalVideoTrack(LocalVideoTrack localVideoTrack);
    void addRemoteVideoTrack(VideoTrack videoTrack);
    void removeLocalVideoTrack(LocalVideoTrack localVideoTrack);
    void onParticipantChanged(RemoteParticipant participant);
    void removeRemoteVideoTrack(VideoTrack videoTrack);

    void onCallEnded();
    void setVideoEnabled(boolean enabled);
    void setAudioEnabled(boolean enabled);
    void setScreenSharing(boolean enabled);
    void setMuted(boolean muted);
}
