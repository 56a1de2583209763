/*
 * Creates one camera capturer for the given camera source when built and hands out that same
 * instance on every call.
 */
package com.cylavel.mfm.video_chat.presentation.view.media;

import android.content.Context;

import com.twilio.video.CameraCapturer;

/**
 * Holds the one camera capturer of a call, so each new camera track reuses it.
 */
public class CameraCapturerProvider {

    private final CameraCapturer capturer;

    public CameraCapturerProvider(Context context, CameraCapturer.CameraSource cameraSource) {
        // Built once here and held in a final field, so every caller gets this one capturer.
        capturer = new CameraCapturer(context, cameraSource);
    }

    public CameraCapturer getCapturer() {
        return capturer;
    }
}
