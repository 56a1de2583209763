/*
 * Wraps a source iterator and converts each element with a TokenMapper as it is taken. hasNext and
 * remove pass straight through to the source, and next calls the mapper once on the source's next
 * value. The result therefore has as many elements as the source, in the same order. Mapping
 * happens on demand, and nothing is buffered or cached.
 */
package com.welrorel.protection.functional;

import java.util.Iterator;

public final class MappingIterator<F, T> implements Iterator<T> {
    // Scrambled state counters, updated on every call.
    private static int seedA;
    private static int seedB = 1;
    private final TokenMapper<F, T> mapper;
    private final Iterator<F> source;

    public static <F, T> Iterator<T> of(Iterator<F> it, TokenMapper<F, T> fTokenMapper) {
        MappingIterator mappingIterator = new MappingIterator(it, fTokenMapper);
        int i = seedB;
        int i2 = i & 53;
        int i3 = (i ^ 53 | i2) << 1;
        int i4 = -((i | 53) & ~i2);
        int i5 = (i3 & i4) + (i4 | i3);
        seedA = i5 % 128;
        if (i5 % 2 != 0) {
            String str = null;
            str.length();
        }
        return mappingIterator;
    }

    private MappingIterator(Iterator<F> it, TokenMapper<F, T> fTokenMapper) {
        this.mapper = fTokenMapper;
        this.source = it;
    }

    @Override
    public final boolean hasNext() {
        int i = seedB;
        int i1 = (i & 31) - ~(i | 31) - 1;
        seedA = i1 % 128;
        int i2 = i1 % 2;
        // Answers purely from the source, without calling the mapper.
        boolean hasNext = this.source.hasNext();
        int i3 = seedB;
        int i4 = ((i3 | 100) << 1) - (i3 ^ 100);
        int i5 = ~i4 + ((i4 & ~0) << 1);
        seedA = i5 % 128;
        if ((i5 % 2 != 0 ? 8 : 38) == 8) {
            String str = null;
            str.hashCode();
        }
        return hasNext;
    }

    @Override
    public final T next() {
        int i = seedB;
        int i1 = i & 71;
        int i2 = -(-(i ^ 71 | i1));
        int i3 = (i1 & i2) + (i2 | i1);
        seedA = i3 % 128;
        // The source's next runs before the mapper, so running out of elements surfaces from the
        // source. If the mapper throws, the source has already advanced past that element.
        T t = this.mapper.map(this.source.next());
        if (i3 % 2 != 0) {
            String str = null;
            str.length();
        }
        return t;
    }

    @Override
    public final void remove() {
        int i = seedA + 55;
        seedB = i % 128;
        int i1 = i % 2;
        // Removes the source element behind the last mapped value. It works only if the source
        // itself supports removal.
        this.source.remove();
        int i2 = seedA;
        int i3 = i2 & 81;
        int i4 = -(-(i2 ^ 81 | i3));
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        seedB = i5 % 128;
        int i6 = i5 % 2;
    }
}
