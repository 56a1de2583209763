/*
 * Stateless receiver: casts each accepted object to String and passes it to TokenEvents.onToken;
 * INSTANCE is the shared instance.
 */
package com.welrorel.protection.functional;

final class ErrorHandlerReceiver implements com.welrorel.protection.functional.Receiver {
    public static final ErrorHandlerReceiver INSTANCE = new ErrorHandlerReceiver();

    public ErrorHandlerReceiver() {}

    @Override
    public final void accept(Object token) {
        TokenEvents.onToken((String) token);
    }
}
