/*
 * Autofocus callback for auto-capture: once AutoFocusRetry reports a result, it takes the picture
 * and schedules ResetBusyRunnable to clear the auto-capture busy flag.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;

import com.cylavel.common.android.AndroidUtils;

class FocusTakePictureCallback extends PhotoCameraPreview.AutoFocusRetry {
    final AutoFocusStarter starter;

    FocusTakePictureCallback(AutoFocusStarter starter, PhotoCameraPreview preview) {
        // The qualified super call binds this AutoFocusRetry to the given preview as its outer
        // instance.
        preview.super();
        this.starter = starter;
    }

    @Override
    protected void onFocusResult(boolean success, Camera camera) {
        // Shoots even after a failed focus, but only if the camera is still the preview's current
        // one; the busy flag is reset either way.
        if (this.starter.autoCapture.activity.preview.camera == camera) {
            camera.takePicture(CameraActivity.shutterCallback, null, this.starter.autoCapture.pictureSaver);
        }
        AndroidUtils.postWithDefaultDelay(new ResetBusyRunnable(this));
    }
}
