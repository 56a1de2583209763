// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

public class RemoteVideoTrackPublication extends TrackPublication<RemoteVideoTrack> {
    RemoteVideoTrackPublication(String trackSid, RemoteVideoTrack track) {
        super(trackSid, track);
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return track();
    }
}
