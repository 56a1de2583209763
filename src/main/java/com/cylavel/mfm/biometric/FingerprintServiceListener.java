package com.cylavel.mfm.biometric;

/**
 * Receives the outcome of a biometric authentication.
 */
public interface FingerprintServiceListener {

    /**
     * Called when the authentication succeeded.
     */
    void onSuccess();

    /**
     * Called when the authentication ended without success, error or lockout.
     */
    void onCancel();

    /**
     * Called when the authentication ended with an error.
     */
    void onLockedOut();

    /**
     * Returns whether further attempts should stop because the user is locked out.
     */
    boolean isLockedOut();

}
