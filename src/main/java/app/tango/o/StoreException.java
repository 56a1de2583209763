/*
 * Unchecked exception built from a message, a message with a cause, or a cause alone.
 */
package app.tango.o;

public final class StoreException extends RuntimeException {
    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public StoreException(Throwable cause) {
        // Reuses the cause's message; a null cause throws NullPointerException here.
        super(cause.getMessage(), cause);
    }
}
