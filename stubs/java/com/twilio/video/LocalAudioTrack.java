// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack extends Track {
    private LocalAudioTrack(String name, boolean enabled) {
        super(name, enabled);
    }

    public static LocalAudioTrack create(Context context, boolean enabled, String name) {
        return new LocalAudioTrack(name, enabled);
    }

    public void enable(boolean enabled) {
        setEnabled(enabled);
    }

    public void release() {
        setEnabled(false);
    }
}
