/*
 * Declares an empty marker interface with no methods for types to implement.
 */
package app.tango.o;

public interface InitialScale {}
