/*
 * Immutable; function names the request type and currentState holds the tri-state result, both
 * fixed at construction.
 */
package com.lanlazo.misnap.events;

/**
 * The torch state after a GET or SET: 1 on, 0 off, -1 not supported.
 */
public class OnTorchStateEvent {
    public final String function;
    public final int currentState;

    public OnTorchStateEvent(String function, int currentState) {
        this.function = function;
        this.currentState = currentState;
    }
}
