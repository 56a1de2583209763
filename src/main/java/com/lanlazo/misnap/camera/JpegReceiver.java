package com.lanlazo.misnap.camera;

/**
 * Interface responsible for notifying a caller when a JPEG frame buffer has been acquired.
 */
public interface JpegReceiver {

	/**
	 * Receives a JPEG-encoded frame buffer.
	 */
	void onJpeg(byte[] bytes);
}
