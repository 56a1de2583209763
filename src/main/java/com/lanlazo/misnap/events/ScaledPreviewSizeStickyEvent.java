/*
 * An immutable event holding a width and a height, both fixed at construction.
 */
package com.lanlazo.misnap.events;

public class ScaledPreviewSizeStickyEvent {
    public final int width;
    public final int height;

    public ScaledPreviewSizeStickyEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
