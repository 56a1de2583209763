// Stand-in: Guice's OutOfScopeException, which the Guice fork bundled in roboguice 3.0.1 leaves out;
// the app's custom scopes throw it when an object is asked for outside its scope.
package com.google.inject;

public final class OutOfScopeException extends RuntimeException {
    public OutOfScopeException(String message) {
        super(message);
    }

    public OutOfScopeException(String message, Throwable cause) {
        super(message, cause);
    }

    public OutOfScopeException(Throwable cause) {
        super(cause);
    }
}
