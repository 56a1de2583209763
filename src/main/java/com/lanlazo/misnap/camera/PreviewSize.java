/*
 * An immutable size that can serve as a hash key; equals and hashCode use only width and height.
 */
package com.lanlazo.misnap.camera;

/**
 * A camera image size in pixels; equal when width and height are.
 */
public class PreviewSize {
    private final int width;
    private final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreviewSize && ((PreviewSize) o).width == width && ((PreviewSize) o).height == height;
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal sizes hash alike; 640×480 hashes to 640·31+480 = 20320.
        return width * 31 + height;
    }
}
