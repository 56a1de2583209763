/*
 * Unchecked exception that carries an AuthorizationResult for its catcher to inspect.
 */
package com.cylavel.mfm.layered_security;

public class LsAuthorizationException extends RuntimeException {
    public final AuthorizationResult result;

    public LsAuthorizationException(AuthorizationResult result) {
        this.result = result;
    }
}
