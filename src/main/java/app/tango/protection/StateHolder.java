/*
 * Plain mutable holder for a single int field, with no behavior.
 */
package app.tango.protection;

public class StateHolder {
    public int state;
}
