/*
 * Holds one text string, set once in the constructor and unchecked.
 */
package app.tango.o;

public final class NamedText {
    public final String text;

    public NamedText(String text) {
        this.text = text;
    }
}
