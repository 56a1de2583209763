package com.lanlazo.misnap.camera;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Interface responsible for injecting image frame data into the MiSnap core.
 */
public interface FrameSource {

	/**
	 * Invoked to start injecting video frame or another kind of preview data prior to analysis
	 */
	void start() throws Exception;

	/**
	 * Set the level of zoom.
	 *
	 * @param desiredZoom The requested zoom level
	 */
	void setZoom(int desiredZoom);

	/**
	 * Applies a preview surface to the frame source.
	 *
	 * @param surface SurfaceHolder to display preview frames.
	 */
	void setSurface(SurfaceHolder surface) throws IOException;

	/**
	 * Provides a callback interface for the capture toggle.
	 *
	 * @param callback Receiver of the capture toggle state
	 */
	void setCaptureToggle(CameraCallback callback);

	/**
	 * Provide a reference to the current capability set.
	 *
	 * @param capabilities The current set of capabilities
	 */
	void setCapabilities(CameraCapabilities capabilities);

	/**
	 * Requests the injector to deliver a specimen of the current frame as a JPEG.
	 *
	 * @param jpgReceiver Receiver of the JPEG frame buffer
	 */
	void requestJpeg(JpegReceiver jpgReceiver);

	/**
	 * Provides a listener that receives injected frames.
	 *
	 * @param listener Receiver for frame data.
	 */
	void setListener(FrameListener listener);

	/**
	 * @return The currently applied zoom level.
	 */
	int getZoom();

	/**
	 * Return the frame injector to an initial state.
	 */
	void reset();

	/**
	 * Start pushing frame data
	 */
	void startPreview();

	/**
	 * Stop the delivery of frames
	 */
	void stopPreview();

	/**
	 * Release the connection to the frame injector.
	 */
	void release();

	/**
	 * @return Capabilities detected from the device or injected for testing
	 */
	CameraCapabilities getCapabilities();

	/**
	 * @return Class containing definitions for various camera settings to use
	 */
	CameraSettings getCameraSettings();

	/**
	 * @return True to indicate that frames may now be supplied
	 */
	boolean isReady();
}
