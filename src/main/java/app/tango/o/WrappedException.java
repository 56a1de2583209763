/*
 * Checked exception carrying another exception as its cause, constructible only within this
 * package.
 */
package app.tango.o;

public final class WrappedException extends Exception {

    WrappedException(Exception exc) {
        super(exc);
    }
}
