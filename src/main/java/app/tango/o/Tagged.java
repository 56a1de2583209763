/*
 * Pairs an int with a boolean, set only in the constructor and exposed through read-only
 * accessors.
 */
package app.tango.o;

public final class Tagged {
    private int value;
    private boolean flag;

    public Tagged(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public final int value() { return value; }

    public final boolean flag() { return flag; }
}
