/*
 * Exposes a start-up state as three flags plus reset; the default save only calls reset, so
 * overriding reset changes what save does too.
 */
package com.cylavel.common.lang;

/**
 * State of a client's start-up: active, closed, ready; reset waits for it and starts over.
 */
public interface Lifecycle {
    boolean isActive();

    boolean isClosed();

    boolean isReady();

    void reset();

    /** Waits until the start-up is complete (see reset). */
    default void save() {
        reset();
    }
}
