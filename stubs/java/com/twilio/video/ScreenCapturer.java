// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import android.content.Context;
import android.content.Intent;

public class ScreenCapturer implements VideoCapturer {
    public interface Listener {
        void onScreenCaptureError(String errorDescription);

        void onFirstFrameAvailable();
    }

    /**
     * Ignores its arguments: nothing is captured and the listener is never called.
     */
    public ScreenCapturer(Context context, int screenCaptureIntentResult, Intent screenCaptureIntentData,
            Listener screenCapturerListener) {
    }

    @Override
    public void stopCapture() {
    }
}
