/*
 * Unchecked exception whose cause is stored in its own field and returned by getCause, rather than
 * passed to the superclass constructor. HexEncoder throws it when hex encoding fails.
 */
package app.tango.o;

public final class DecodingException extends IllegalStateException {
    private static int flowCounter;
    private static int flowState = 1;
    private Throwable cause;

    DecodingException(String str, Throwable th) {
        super(str);
        this.cause = th;
    }

    @Override
    public final Throwable getCause() {
        flowState = (flowCounter + 57) % 128;
        Throwable th = this.cause;
        int next = flowCounter + 27;
        flowState = next % 128;
        if (next % 2 == 0) {
            int i = 39 / 0;
            return th;
        }
        return th;
    }
}
