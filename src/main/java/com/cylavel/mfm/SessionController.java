package com.cylavel.mfm;

/**
 * Handles user lockout and logout scenarios.
 */
public interface SessionController {
    /**
     * Show the lockout screen.
     */
    void showLockoutScreen();

    /**
     * Log out, displaying the specified message.
     */
    void logoutWithMessage(String message);

    /**
     * Log out because the session was not found.
     */
    void logoutSessionNotFound();

    /**
     * Log out because the token expired.
     */
    void logoutTokenExpired();
}
