/*
 * Signals that the middleware wants credentials; the NORMAL sign-in catches it and continues.
 */
package com.cylavel.mfm.auth;

public class CredentialsRequiredException extends RuntimeException {
    CredentialsRequiredException(String message) {
        super(message);
    }
}
