package com.cylavel.mfm.auth;

/** The backend is in maintenance mode. */
public class MaintenanceModeException extends RuntimeException {
    /**
     * Carries the message to show while the backend is unavailable.
     */
    public MaintenanceModeException(String message) {
        super(message);
    }
}
