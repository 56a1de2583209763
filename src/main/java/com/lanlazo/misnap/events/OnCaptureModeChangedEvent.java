/*
 * An immutable event holding the new mode as an int, fixed at construction.
 */
package com.lanlazo.misnap.events;

public class OnCaptureModeChangedEvent {
    public final int mode;

    public OnCaptureModeChangedEvent(int mode) {
        this.mode = mode;
    }
}
