/*
 * Mutable box for a single int, read and written directly through value.
 */
package app.tango.o;

public class IntHolder {

    public int value;
}
