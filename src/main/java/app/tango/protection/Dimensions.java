/*
 * Plain mutable holder for three int fields, with no behavior of its own.
 */
package app.tango.protection;

public class Dimensions {
    public int width;
    public int height;
    public int depth;
}
