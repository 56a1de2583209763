/*
 * Immutable; reason and resultCode are fixed at construction and read directly as public fields.
 */
package com.lanlazo.misnap.events;

/**
 * Asks the capture workflow to end, with a reason code and the result code it returns.
 */
public class ShutdownEvent {
    public final int reason;
    public final String resultCode;

    public ShutdownEvent(int reason, String resultCode) {
        this.reason = reason;
        this.resultCode = resultCode;
    }
}
