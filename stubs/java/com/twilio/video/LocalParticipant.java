// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    private final List<Track> publishedTracks = new ArrayList<>();

    LocalParticipant(List<LocalDataTrack> dataTracks) {
        publishedTracks.addAll(dataTracks);
    }

    public boolean publishTrack(LocalAudioTrack track) {
        return publish(track);
    }

    public boolean publishTrack(LocalVideoTrack track) {
        return publish(track);
    }

    public boolean unpublishTrack(LocalAudioTrack track) {
        return publishedTracks.remove(track);
    }

    public boolean unpublishTrack(LocalVideoTrack track) {
        return publishedTracks.remove(track);
    }

    private boolean publish(Track track) {
        if (publishedTracks.contains(track)) {
            return false;
        }
        return publishedTracks.add(track);
    }

    void unpublishAll() {
        publishedTracks.clear();
    }
}
