/*
 * Returns the first element of an Iterable for which a TokenMapper yields true, wrapped by
 * OptionalValue.of, or OptionalValue.empty() when none does. findFirst takes the iterator once and
 * passes it to firstMatch, which pulls one element per loop pass and returns at the first match,
 * so later elements are never read. Both methods also rewrite the static counters flowCounter and
 * flowSeed modulo 128 and branch on their parity.
 */
package com.welrorel.protection.functional;

import java.util.Iterator;

public final class IterableSearch {
    private static int flowCounter;
    private static int flowSeed = 1;

    private static <T> OptionalValue<T> firstMatch(Iterator<T> it, TokenMapper<? super T, Boolean> tokenMapper) {
        while (true) {
            boolean hasNext = it.hasNext();
            int i = 0;
            if ((hasNext ? 0 : 1) != 0) {
                OptionalValue<T> none = OptionalValue.empty();
                int i1 = flowCounter;
                // Bit arithmetic equal to flowCounter + 0x43; with flowCounter 0, i2 is 67 and
                // flowSeed becomes 67.
                int i2 = ((i1 | 0x43) << 1) - (i1 ^ 0x43);
                flowSeed = i2 % 128;
                int i3 = i2 % 2;
                return none;
            }
            int i1 = flowCounter;
            int i2 = i1 & 0x73;
            int i3 = (i1 ^ 0x73 | i2) << 1;
            int i4 = -((i1 | 0x73) & ~i2);
            // i5 equals flowCounter + 0x73; for flowCounter 0 it is 115, which is odd, so i6 is 1
            // and the first branch below is taken.
            int i5 = (i3 ^ i4) + ((i4 & i3) << 1);
            flowSeed = i5 % 128;
            int i6 = i5 % 2;
            int i7 = 96;
            l1: {
                T next;
                if ((i6 == 0 ? 96 : 71) != 96) {
                    // Each pass takes exactly one element and applies the predicate once; a false
                    // result leaves the labelled block and the loop repeats.
                    next = it.next();
                    if ((tokenMapper.apply(next).booleanValue() ? 1 : 0) != 1) {
                        break l1;
                    }
                } else {
                    next = it.next();
                    boolean matches = tokenMapper.apply(next).booleanValue();
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (!matches) {
                        i7 = 69;
                    }
                    if (i7 == 69) {
                        break l1;
                    }
                }
                OptionalValue<T> match = OptionalValue.of(next);
                int i8 = flowSeed;
                int i9 = i8 ^ 0xf;
                // i12 equals flowSeed + 15; for example, 115 gives 130, so flowCounter becomes 2.
                int i10 = (i8 & 0xf | i9) << 1;
                int i11 = -i9;
                int i12 = (i10 & i11) + (i10 | i11);
                flowCounter = i12 % 128;
                if ((i12 % 2 == 0 ? 1 : i) != 1) {
                    try {
                        ((Object) null).hashCode();
                        return match;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return match;
            }
            int i8 = flowCounter;
            int i9 = i8 & 3;
            // i10 equals flowCounter + 3.
            int i10 = i9 + (i8 ^ 3 | i9);
            flowSeed = i10 % 128;
            int i11 = i10 % 2;
        }
    }

    public static <T> OptionalValue<T> findFirst(Iterable<T> iterable, TokenMapper<? super T, Boolean> tokenMapper) {
        // With flowSeed 1, i is 60, flowCounter becomes 60 and i1 is 35.
        int i = flowSeed + 60 - 1;
        flowCounter = i % 128;
        int i1 = i % 2 != 0 ? 30 : 35;
        OptionalValue<T> match = firstMatch(iterable.iterator(), tokenMapper);
        if (i1 != 35) {
            try {
                int i2 = 87 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return match;
    }
}
