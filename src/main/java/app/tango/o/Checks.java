package app.tango.o;

public final class Checks {
    // Rolling counters; their parity decides the guarded branches.
    private static int secondaryCounter;
    private static int primaryCounter = 1;

    /**
     * Returns the value unchanged. Null is rejected.
     */
    public static <T> T requireValue(T value) {
        int current = secondaryCounter;
        // (c ^ 33) + ((c & 33) << 1) equals c + 33.
        int step = (current ^ 33) + ((current & 33) << 1);
        primaryCounter = step % 128;
        if (value == null) {
            // Raises a NullPointerException.
            throw null;
        }
        secondaryCounter = (primaryCounter + 118 + 0 - 1) % 128;
        return value;
    }
}
