/*
 * Client-message exception for an expired auth session. The auth service throws it with the HTTP
 * status and reason for "MFMMW:AuthSessionExpired", and the four constructors pass straight to the
 * parent.
 */
package com.cylavel.mfm.auth;

import com.cylavel.mfm.ClientMessageException;

public class SessionExpiredException extends ClientMessageException {

    public SessionExpiredException(String detailMessage) {
        super(detailMessage);
    }

    public SessionExpiredException(Integer statusCode, String messageToShow) {
        super(statusCode, messageToShow);
    }

    public SessionExpiredException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public SessionExpiredException(Integer statusCode, String messageToShow, Throwable cause) {
        super(statusCode, messageToShow, cause);
    }
}
