// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

public abstract class TrackPublication<T extends Track> {
    private final String trackSid;
    private final T track;

    TrackPublication(String trackSid, T track) {
        this.trackSid = trackSid;
        this.track = track;
    }

    public String getTrackSid() {
        return trackSid;
    }

    public String getTrackName() {
        return track.getName();
    }

    public boolean isTrackEnabled() {
        return track.isEnabled();
    }

    /**
     * Always true here; in Twilio it reports the actual subscription.
     */
    public boolean isTrackSubscribed() {
        return true;
    }

    T track() {
        return track;
    }
}
