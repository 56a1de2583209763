// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

public class RemoteDataTrackPublication extends TrackPublication<RemoteDataTrack> {
    RemoteDataTrackPublication(String trackSid, RemoteDataTrack track) {
        super(trackSid, track);
    }
}
