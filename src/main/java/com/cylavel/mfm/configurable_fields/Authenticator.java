package com.cylavel.mfm.configurable_fields;

/**
 * Implementations may block the calling thread until the user finishes.
 */
public interface Authenticator {

    /**
     Runs the configurable wizard for the given state and waits for its result.
     */
    void authenticate(String eventId);
}
