/*
 * An immutable event with one success flag set at construction.
 */
package com.lanlazo.misnap.events;

public class OnAutoFocusedOnceEvent {
    public final boolean success;

    public OnAutoFocusedOnceEvent(boolean success) {
        this.success = success;
    }
}
