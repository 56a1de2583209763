// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import java.nio.ByteBuffer;

public class RemoteDataTrack extends Track {
    public interface Listener {
        void onMessage(RemoteDataTrack remoteDataTrack, ByteBuffer messageBuffer);

        void onMessage(RemoteDataTrack remoteDataTrack, String message);
    }

    private Listener listener;

    RemoteDataTrack(String name) {
        super(name, true);
    }

    public void setListener(Listener listener) {
        // Stored but never called, as no messages arrive here.
        this.listener = listener;
    }
}
