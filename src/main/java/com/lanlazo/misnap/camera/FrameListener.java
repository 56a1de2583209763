package com.lanlazo.misnap.camera;

/**
 * Interface responsible for injecting individual frames of preview data
 */
public interface FrameListener {

	/**
	 * Receives one raw frame per call.
	 */
	void onFrame(byte[] bytes);
}
