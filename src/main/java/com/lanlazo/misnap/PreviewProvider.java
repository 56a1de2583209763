/*
 * Registering a FrameCallback here is how the capture activity receives its picture.
 */
package com.lanlazo.misnap;

/**
 * A camera preview that hands its frames to callbacks.
 */
public interface PreviewProvider {
    void addCallback2(FrameCallback callback);
}
