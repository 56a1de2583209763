/*
 * Takes the preview from the activity held by its AutoCaptureRunnable and asks CameraUtils to
 * focus that preview's camera. It passes a FocusTakePictureCallback built from this starter and
 * the same preview.
 */
package com.cylavel.mfm.document_photo;

import com.cylavel.common.android.CameraUtils;

/**
 * Second step of an automatic capture: focuses the camera, then takes the picture once focus
 * has settled.
 */
class AutoFocusStarter implements Runnable {
    final AutoCaptureRunnable autoCapture;

    AutoFocusStarter(AutoCaptureRunnable autoCapture) {
        this.autoCapture = autoCapture;
    }

    @Override
    public void run() {
        // The preview is looked up each time run is called rather than stored at construction. The
        // starter therefore always acts on the preview the activity holds at that moment.
        PhotoCameraPreview preview = autoCapture.activity.preview;
        CameraUtils.autoFocus(preview.camera, new FocusTakePictureCallback(this, preview));
    }
}
