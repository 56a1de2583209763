/*
 * Presents an iterable of iterables as one flat iterable. concat wraps varargs iterables in a list
 * and passes them to flatten, which stores the outer iterable as given without copying it. Each
 * iterator call maps the outer iterable through the shared static mapper with MappedIterable and
 * hands the result to NestedIterator. Elements therefore come out inner iterable by inner
 * iterable, in order, and are read lazily on each new iteration.
 */
package com.welrorel.protection.functional;

import java.util.Arrays;
import java.util.Iterator;

public final class FlatteningIterable<E> implements Iterable<E> {
    // Scrambled state counters, updated on every call.
    private static int seedA = 1;
    /**
     * The TokenMapper applied to each inner iterable before the results are chained. It is
     * assigned once in the static initializer and shared by all instances.
     */
    private static final TokenMapper mapper;
    private static int seedB;
    private final Iterable<Iterable<E>> iterables;

    static {
        mapper = IterableToIterator.INSTANCE;
        int i = seedA;
        int i2 = i & 71;
        int i3 = i2 - ~(i ^ 71 | i2) - 1;
        seedB = i3 % 128;
        if ((i3 % 2 != 0 ? 79 : 69) == 79) {
            String str = null;
            str.length();
        }
    }

    @SafeVarargs
    public static <T> Iterable<T> concat(Iterable<T>... iterableArr) {
        int i = seedA;
        int i2 = i & 25;
        int i3 = -(-(i | 25));
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        seedB = i4 % 128;
        int i5 = i4 % 2;
        // Arrays.asList gives a fixed-size view backed by the varargs array. So concat(a, b)
        // yields all of a and then all of b, and concat() with no arguments yields nothing.
        Iterable<T> flatten = flatten(Arrays.asList(iterableArr));
        int i6 = seedA;
        int i7 = (i6 & 53) + (i6 | 53);
        seedB = i7 % 128;
        if ((i7 % 2 != 0 ? 1 : 86) != 1) {
            return flatten;
        }
        int i8 = 47 / 0;
        return flatten;
    }

    /**
     * Only wraps the argument; no inner iterable is touched until iterator is called.
     */
    public static <T> Iterable<T> flatten(Iterable<Iterable<T>> iterables) {
        FlatteningIterable flatteningIterable = new FlatteningIterable(iterables);
        int i = seedA;
        int i2 = i | 19;
        int i3 = i2 << 1;
        int i4 = -(~(i & 19) & i2);
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        seedB = i5 % 128;
        int i6 = i5 % 2;
        return flatteningIterable;
    }

    private FlatteningIterable(Iterable<Iterable<E>> iterable) {
        this.iterables = iterable;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Iterator<E> iterator() {
        Iterator<E> iterator;
        int i = seedB;
        int i2 = (i ^ 57) + ((i & 57) << 1);
        seedA = i2 % 128;
        String str = null;
        if ((i2 % 2 == 0 ? 'Q' : '#') != '#') {
            iterator = NestedIterator.of(MappedIterable.map(mapper, iterables));
            str.hashCode();
        } else {
            // A new mapped-and-chained iterator is built on every call, so each iteration starts
            // from the first inner iterable and sees the outer iterable's current contents.
            iterator = NestedIterator.of(MappedIterable.map(mapper, iterables));
        }
        return iterator;
    }
}
