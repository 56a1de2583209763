/*
 * Plain holder of public int and char fields, without behavior.
 */
package app.tango.o;

public class StateHolder {
    public int width;
    public int height;
    public char firstChar;
    public int length;
    public char secondChar;
    public int depth;
    public int offset;
}
