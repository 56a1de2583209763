/*
 * Holds two mutable public int fields, each zero until assigned.
 */
package app.tango.o;

public class Metrics {

    public int valueB;
    public int valueD;
}
