// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View implements VideoRenderer {
    private boolean mirror;
    private VideoScaleType videoScaleType = VideoScaleType.ASPECT_FIT;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        invalidate();
    }

    public void setVideoScaleType(VideoScaleType videoScaleType) {
        this.videoScaleType = videoScaleType;
        requestLayout();
    }

    /**
     * Sets the view's Z here; Twilio's SurfaceView-based VideoView sets its media-overlay order.
     */
    public void applyZOrder(boolean overlay) {
        setZ(overlay ? 1f : 0f);
    }

    public void clearImage() {
        invalidate();
    }
}
