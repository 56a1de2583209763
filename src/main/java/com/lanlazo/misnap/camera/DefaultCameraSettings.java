/*
 * Fixed answers: a 1280x720 preview, a 640x480 picture, rotation on, no mirroring and zero zoom,
 * with each size built fresh per call.
 */
package com.lanlazo.misnap.camera;

/**
 * Conventional values for size, format and image transformation
 */

public class DefaultCameraSettings implements CameraSettings {

	@Override
	public int getPreviewFormat() {
		return 1;
	}

	@Override
	public PreviewSize getPreviewSize() {
		return new PreviewSize(1280, 720);
	}

	@Override
	public PreviewSize getPictureSize() {
		return new PreviewSize(640, 480);
	}

	@Override
	public boolean shouldRotate() {
		return true;
	}

	@Override
	public boolean isMirrored() {
		return false;
	}

	@Override
	public float getZoomFactor() {
		return 0.0f;
	}
}
