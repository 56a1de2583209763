/*
 * Reduces an iterator to a single value with a caller-supplied Combiner, passing the accumulator
 * through each element in iteration order. The iterator given is consumed to the end.
 */
package com.welrorel.protection.functional;

import java.util.Iterator;

public final class Folds {
    // Scrambled state counters, updated on every call.
    private static int seedA = 1;
    private static int seedB;

    // Left fold: combines every remaining element into the accumulator.
    public static <A,E> A fold(Iterator<E> iterator, A accumulator, Combiner<A,E,A> handler) {
        // Example: with elements 1, 2, 3, a starting accumulator of 0 and addition, the combiner
        // sees (0,1), then (1,2), then (3,3), and the result is 6. An iterator that is already
        // exhausted returns the starting accumulator unchanged.
        while (iterator.hasNext()) {
            int i = seedB;
            int i2 = ((i | 32) << 1) - (i ^ 32) - 1;
            seedA = i2 % 128;
            if (i2 % 2 == 0) {
                accumulator = handler.combine(accumulator, iterator.next());
                String str = null;
                str.hashCode();
            } else {
                accumulator = handler.combine(accumulator, iterator.next());
            }
            int i4 = seedA + 41 - 1;
            int i5 = (i4 & ~0) + (i4 | -1);
            seedB = i5 % 128;
            int i6 = i5 % 2;
        }
        int i7 = seedA;
        int i8 = i7 | 121;
        int i9 = (i8 << 1) - (~(i7 & 121) & i8);
        seedB = i9 % 128;
        int i10 = i9 % 2;
        return accumulator;
    }
}
