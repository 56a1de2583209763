// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

public class RemoteAudioTrack extends Track {
    RemoteAudioTrack(String name) {
        super(name, true);
    }

    public boolean isPlaybackEnabled() {
        return isEnabled();
    }
}
