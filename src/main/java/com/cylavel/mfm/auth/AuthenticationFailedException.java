/*
 * Thrown by the multi-step auth service for HTTP 401, carrying the status code and the message to
 * show.
 */
package com.cylavel.mfm.auth;

import com.cylavel.mfm.ClientMessageException;

public class AuthenticationFailedException extends ClientMessageException {
    public AuthenticationFailedException(int statusCode, String messageToShow) {
        super(statusCode, messageToShow);
    }
}
