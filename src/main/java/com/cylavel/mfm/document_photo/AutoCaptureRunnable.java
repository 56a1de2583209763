/*
 * Captures one picture automatically through the activity's preview and saves it with a
 * PictureSaver, which writes a scaled JPEG to the activity's image file. With fixed focus it
 * shoots at once. Otherwise it marks itself busy and posts an AutoFocusStarter. ResetBusyRunnable
 * clears the busy flag after FocusTakePictureCallback has taken the shot.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;

import com.cylavel.common.android.AndroidUtils;

class AutoCaptureRunnable implements Runnable {
    final CameraActivity activity;
    PictureSaver pictureSaver;
    /**
     * Set while a focus-then-shoot cycle is pending, so repeated runs do not start another.
     */
    boolean busy;

    AutoCaptureRunnable(CameraActivity activity) {
        this.activity = activity;
        // The activity's imageFile must already be set when this object is constructed, since the
        // writer keeps that file.
        this.pictureSaver = new PictureSaver(AutoCaptureRunnable.this.activity, new ScaledJpegWriter(AutoCaptureRunnable.this.activity.imageFile));
    }

    @Override
    public void run() {
        if (activity.preview.camera != null && !busy) {
            if (Camera.Parameters.FOCUS_MODE_FIXED.equals(activity.preview.camera.getParameters().getFocusMode())) {
                // Fixed-focus cameras skip focusing and leave busy unset.
                activity.preview.camera.takePicture(CameraActivity.shutterCallback, null, pictureSaver);
            } else {
                busy = true;
                // Focus first, then take the picture.
                AndroidUtils.mainHandler.postDelayed(new AutoFocusStarter(this), 1000);
            }
        }
    }
}
