/*
 * Callback for the autofocus scheduled after each preview start. Whatever the outcome, including
 * failure after retries, it only marks the preview's focus as done.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;

class ReadyFocusCallback extends PhotoCameraPreview.AutoFocusRetry {
    final PhotoCameraPreview preview;

    ReadyFocusCallback(PhotoCameraPreview preview) {
        preview.super();
        this.preview = preview;
    }

    @Override
    public void onFocusResult(boolean success, Camera camera) {
        preview.focusDone = true;
    }
}
