/*
 * Both methods must be implemented; the capture activity ignores preview frames and returns the
 * first JPEG it gets.
 */
package com.lanlazo.misnap;

/**
 * Receives the frames of the camera preview: NV21 preview frames and JPEG pictures.
 */
public interface FrameCallback {
    void onPreviewFrame(byte[] data, int width, int height, int rotation, int deviceOrientation, int cameraRotationDegrees);

    void onJpegFrame(byte[] data, int width, int height, int deviceOrientation, int cameraRotationDegrees);
}
