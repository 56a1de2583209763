// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoTrack extends Track {
    private final List<VideoRenderer> renderers = new ArrayList<>();

    VideoTrack(String name, boolean enabled) {
        super(name, enabled);
    }

    /**
     * Renderers are only kept; no frames are ever delivered here.
     */
    public void addRenderer(VideoRenderer renderer) {
        if (!renderers.contains(renderer)) {
            renderers.add(renderer);
        }
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    void removeAllRenderers() {
        renderers.clear();
    }
}
