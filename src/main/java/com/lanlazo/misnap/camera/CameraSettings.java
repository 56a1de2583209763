package com.lanlazo.misnap.camera;

/**
 * Options for camera preview
 */

public interface CameraSettings {

	/**
	 * @return The camera's preview format
	 */
	int getPreviewFormat();

	/**
	 * @return Requested preview size
	 */
	PreviewSize getPreviewSize();

	/**
	 * Similar to <code>getPreviewSize()</code> but for the picture size.
	 *
	 * @return Requested picture size
	 */
	PreviewSize getPictureSize();

	/**
	 * @return True if the camera image is expected to be rotated to fit the layout
	 */
	boolean shouldRotate();

	/**
	 * @return True if the camera's images should be mirrored.
	 */
	boolean isMirrored();

	/**
	 * @return The zoom factor to apply
	 */
	float getZoomFactor();
}
