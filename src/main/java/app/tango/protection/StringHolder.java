/*
 * Wraps a single String value that is fixed at construction.
 */
package app.tango.protection;

public final class StringHolder {
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
