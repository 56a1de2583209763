/*
 * Empty interface with no members; implementing it adds only the type.
 */
package app.tango.o;

public interface Marker {
}
