/*
 * Lazily applies a TokenMapper to each element of a source iterable. map and mapAll only wrap
 * their input, and nothing is converted until an iterator is requested. Each iterator call builds
 * a new MappingIterator over a fresh source iterator. The mapper therefore runs again on every
 * pass and sees later changes to the source.
 */
package com.welrorel.protection.functional;

import java.util.Arrays;
import java.util.Iterator;

public final class MappedIterable<F, T> implements Iterable<T> {
    // Scrambled state counters, updated on every call.
    private static int seedA;
    private static int seedB = 1;
    private final TokenMapper<F, T> mapper;
    private final Iterable<F> source;

    public static <F, T> Iterable<T> map(TokenMapper<F, T> tokenMapper, Iterable<F> iterable) {
        // The private constructor takes source then mapper, the reverse of this factory's
        // parameter order.
        MappedIterable mappedIterable = new MappedIterable(iterable, tokenMapper);
        int i = seedA;
        int i2 = i ^ 7;
        int i3 = (i & 7 | i2) << 1;
        int i4 = -i2;
        int i5 = ((i3 | i4) << 1) - (i3 ^ i4);
        seedB = i5 % 128;
        if ((i5 % 2 == 0 ? 68 : 77) != 68) {
            return mappedIterable;
        }
        String str = null;
        str.hashCode();
        return mappedIterable;
    }

    @SafeVarargs
    public static <F, T> Iterable<T> mapAll(TokenMapper<F, T> tokenMapper, F... fArr) {
        int i = seedB + 96 - 0 - 1;
        seedA = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        // mapAll(m, x, y) yields m.map(x) and then m.map(y). The varargs array backs the list, so
        // later writes to that array show up in later iterations.
        Iterable<T> map = map(tokenMapper, Arrays.asList(fArr));
        if (i1 != 1) {
            int i2 = 91 / 0;
        }
        int i3 = seedA + 42 - 1;
        seedB = i3 % 128;
        int i4 = i3 % 2;
        return map;
    }

    private MappedIterable(Iterable<F> iterable, TokenMapper<F, T> tokenMapper) {
        this.source = iterable;
        this.mapper = tokenMapper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Iterator<T> iterator() {
        Iterator<T> iterator;
        int i = seedB + 75;
        seedA = i % 128;
        if ((i % 2 != 0 ? 'H' : '`') != '`') {
            iterator = MappingIterator.of(this.source.iterator(), this.mapper);
            String str = null;
            str.length();
        } else {
            // Every call starts a new pass over the source, with its own source iterator.
            iterator = MappingIterator.of(this.source.iterator(), this.mapper);
        }
        return iterator;
    }
}
