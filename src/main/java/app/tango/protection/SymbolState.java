/*
 * Plain mutable holder for two int fields and two char fields, with no behavior.
 */
package app.tango.protection;

public class SymbolState {
    public int offset;
    public char symbol;
    public int index;
    public char mark;
}
