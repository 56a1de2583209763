/*
 * Supplies milliseconds from the monotonic nanosecond timer, for measuring intervals rather than
 * wall-clock time.
 */
package app.tango.internal;

import java.util.concurrent.TimeUnit;

public final class MonotonicClock {
    private static int seed = 1;
    private static int nextState = 0;

    // Returns System.nanoTime() converted to milliseconds.
    public static long elapsedMillis() {
        // This sum equals seed + 115; with seed 1 it is 116, so the even branch is taken.
        int i = (seed ^ 115) + ((seed & 115) << 1);
        nextState = i % 128;
        boolean z = true;
        if (i % 2 != 0) {
            z = false;
        }
        if (z) {
            // toMillis truncates, so 1,999,999 ns yields 1 ms.
            return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
        }
        long toMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
        try {
            ((Object) null).hashCode();
            return toMillis;
        } catch (Throwable th) {
            throw th;
        }
    }
}
