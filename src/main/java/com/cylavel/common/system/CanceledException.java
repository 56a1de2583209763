/*
 * Unchecked exception that marks a cancelled operation, with the usual constructor forms for a
 * message and a cause.
 */
package com.cylavel.common.system;

/**
 * The operation was canceled.
 */
public class CanceledException extends RuntimeException {
    public CanceledException() {}
    public CanceledException(String message) { super(message); }
    public CanceledException(String message, Throwable cause) { super(message, cause); }
    public CanceledException(Throwable cause) { super(cause); }
}
