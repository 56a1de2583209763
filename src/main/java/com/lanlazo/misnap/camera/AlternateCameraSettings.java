/*
 * Gives fixed settings: 0 from getPreviewFormat, which CameraControllerImpl.start compares with
 * each camera's facing, a 1920x1080 preview, a 1280x720 picture, no rotation, mirroring and zero
 * zoom factor.
 */
package com.lanlazo.misnap.camera;

public class AlternateCameraSettings implements CameraSettings {
    @Override
    public int getPreviewFormat() {
        return 0;
    }

    @Override
    public PreviewSize getPreviewSize() {
        return new PreviewSize(1920, 1080);
    }

    @Override
    public PreviewSize getPictureSize() {
        return new PreviewSize(1280, 720);
    }

    @Override
    public boolean shouldRotate() {
        return false;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public float getZoomFactor() {
        return 0.0f;
    }
}
