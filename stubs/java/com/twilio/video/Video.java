// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import android.content.Context;

public abstract class Video {
    private Video() {
    }

    /**
     * No server is contacted; the room connects locally.
     */
    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        Room room = new Room(roomListener);
        room.connect(connectOptions);
        return room;
    }
}
