/*
 * Immutable; the constructor requires newState even for a GET request.
 */
package com.lanlazo.misnap.events;

/**
 * Asks for the torch state ("GET") or sets it ("SET" with newState).
 */
public class TorchStateEvent {
    public final String function;
    public final boolean newState;

    public TorchStateEvent(String function, boolean newState) {
        this.function = function;
        this.newState = newState;
    }
}
