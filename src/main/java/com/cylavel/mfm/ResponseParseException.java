/*
 * Unchecked exception with the four usual RuntimeException constructors, so it can be thrown
 * without being declared.
 */
package com.cylavel.mfm;

public class ResponseParseException extends RuntimeException {

    public ResponseParseException() {
    }

    public ResponseParseException(String message) {
        super(message);
    }

    public ResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseParseException(Throwable cause) {
        super(cause);
    }
}
