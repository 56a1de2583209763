/*
 * Plain mutable pair of a char and an int, with no behavior.
 */
package app.tango.protection;

public class LetterLevel {
    public char letter;
    public int level;
}
