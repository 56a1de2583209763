/*
 * Preview for document photos. Each configureCamera applies sizes, JPEG quality 30, flash off and
 * an auto or macro focus mode. About 400 ms after each preview start, an autofocus runs, and its
 * end sets focusDone. AutoFocusRetry wraps autofocus callbacks with retries and checks that the
 * reporting camera is still the current one.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.CameraUtils;
import com.cylavel.common.android.DeviceUtils;

import java.util.List;

class PhotoCameraPreview extends AbstractCameraPreview {
    /**
     * Set by ReadyFocusCallback when the scheduled autofocus finishes, whether or not it
     * succeeded.
     */
    boolean focusDone;

    PhotoCameraPreview(AbstractCameraActivity activity) {
        super(activity);
    }

    @Override
    protected void configureCamera() {
        Camera.Parameters parameters = camera.getParameters();
        configureParameters(parameters);

        parameters.setJpegQuality(30);

        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // Auto is preferred and macro is used only when auto is unsupported; with neither, the
        // camera's current mode stays.
        String focusMode = chooseFocusMode(parameters, "auto", "macro");
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }

        CameraUtils.applyParameters(activity, camera, parameters);
    }

    private void startAutoFocus() {
        CameraUtils.autoFocus(camera, new ReadyFocusCallback(this));
    }

    @Override
    protected void scheduleAutoFocus() {
        postDelayed(this::startAutoFocus, 400);
    }

    @Override
    protected void configureParameters(Camera.Parameters parameters) {
        // Asks for pictures at least TARGET_WIDTH wide; the preview size is changed only on
        // non-tablet devices.
        applySizes(parameters, TARGET_WIDTH, !DeviceUtils.isTablet());
    }

    /**
     * Retries failed focus up to three times, 400 ms apart, so there are at most four attempts
     * before onFocusResult(false); the counter belongs to the instance and is never reset.
     */
    abstract class AutoFocusRetry implements Camera.AutoFocusCallback {
        private int retryCount;

        protected abstract void onFocusResult(boolean success, Camera camera);

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // A callback from a camera that is no longer this preview's current one ends the cycle
            // as a failure without retrying.
            if (PhotoCameraPreview.this.camera != camera) {
                onFocusResult(false, camera);
            } else if (success) {
                onFocusResult(success, camera);
            } else if (retryCount < 3) {
                retryCount++;
                AndroidUtils.mainHandler.postDelayed(this::requestFocus, 400);
            } else {
                onFocusResult(false, camera);
            }
        }

        private void requestFocus() {
            CameraUtils.autoFocus(PhotoCameraPreview.this.camera, AutoFocusRetry.this);
        }
    }
}
