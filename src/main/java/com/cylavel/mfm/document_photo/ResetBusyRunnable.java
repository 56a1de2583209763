/*
 * Clears the auto-capture busy flag after a focus-and-shoot cycle, so the next AutoCaptureRunnable
 * run can start a new one.
 */
package com.cylavel.mfm.document_photo;

class ResetBusyRunnable implements Runnable {
    final FocusTakePictureCallback callback;

    ResetBusyRunnable(FocusTakePictureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.starter.autoCapture.busy = false;
    }
}
