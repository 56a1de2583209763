// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import android.content.Context;

public class LocalDataTrack extends Track {
    private LocalDataTrack() {
        super("", true);
    }

    public static LocalDataTrack create(Context context) {
        return new LocalDataTrack();
    }

    public boolean send(String message) {
        // Reaches no one; returns only whether the track is enabled.
        return isEnabled();
    }

    public void release() {
        setEnabled(false);
    }
}
