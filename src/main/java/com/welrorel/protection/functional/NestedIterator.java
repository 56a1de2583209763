/*
 * Chains a sequence of iterators into one. Elements come from the current inner iterator, and when
 * it runs dry the outer iterator is advanced until an inner iterator with elements is found.
 * current starts null and is set only by hasNext or next, which each perform the same search, so
 * they may be called in any order. Empty inner iterators are passed over, an exhausted outer
 * iterator ends iteration, and remove acts on the inner iterator held in current.
 */
package com.welrorel.protection.functional;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NestedIterator<E> implements Iterator<E> {
    // Scrambled state counters, updated on every call.
    private static int seedA = 1;
    private static int seedB;
    /**
     * Null until the first hasNext or next. After that it holds the inner iterator last taken from
     * outer, which may be exhausted.
     */
    private Iterator<E> current;
    /**
     * Source of inner iterators. Each is taken at most once, and only when the previous one has
     * run out.
     */
    private final Iterator<Iterator<E>> outer;

    public static <E> Iterator<E> of(Iterable<Iterator<E>> iterable) {
        int i = seedB;
        int i2 = (i ^ 11) + ((i & 11) << 1);
        seedA = i2 % 128;
        int i3 = i2 % 2;
        // Takes a single iterator from the iterable, so the result is a one-pass view, not a
        // restartable one.
        Iterator<E> of = ofIterator(iterable.iterator());
        int i4 = seedA;
        int i5 = i4 & 21;
        int i6 = i4 ^ 21 | i5;
        int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
        seedB = i7 % 128;
        if ((i7 % 2 != 0 ? 0 : 59) != 0) {
            return of;
        }
        int i8 = 26 / 0;
        return of;
    }

    public static <E> Iterator<E> ofIterator(Iterator<Iterator<E>> iterator) {
        NestedIterator nestedIterator = new NestedIterator(iterator);
        int i = seedA;
        int i2 = i & 45;
        int i3 = i2 - ~(i ^ 45 | i2) - 1;
        seedB = i3 % 128;
        if ((i3 % 2 != 0 ? 1 : 0) == 1) {
            String str = null;
            str.hashCode();
        }
        return nestedIterator;
    }

    private NestedIterator(Iterator<Iterator<E>> iterator) {
        this.outer = iterator;
    }

    // Skips over exhausted inner iterators until one has elements left.
    @Override
    public final boolean hasNext() {
        int i = seedA;
        int i2 = (i ^ 47) + ((i & 47) << 1);
        seedB = i2 % 128;
        String str = null;
        if ((i2 % 2 != 0 ? '6' : 6) != 6) {
            str.hashCode();
        }
        // Fast path: stays on the current inner iterator while it still has elements, without
        // touching outer.
        if (this.current != null) {
            int i3 = seedB + 42 - 1;
            seedA = i3 % 128;
            if (i3 % 2 == 0) {
                this.current.hasNext();
                str.length();
            }
            if (this.current.hasNext()) {
                int i4 = seedB + 58;
                int i5 = ((i4 | -1) << 1) - ~i4;
                seedA = i5 % 128;
                if (i5 % 2 == 0) {
                    int i6 = 44 / 0;
                }
                return true;
            }
        }
        // Advancing outer drops the previous inner iterator for good. Example: with inner
        // iterators [], [1], [], the empty first one is passed over here, and true is returned
        // with current at [1].
        while (this.outer.hasNext()) {
            int i8 = seedA;
            int i9 = ((i8 ^ 123 | i8 & 123) << 1) - ~-(~i8 & 123 | i8 & ~123) - 1;
            seedB = i9 % 128;
            if ((i9 % 2 != 0 ? (char) 24 : '1') != '1') {
                this.current = this.outer.next();
                this.current.hasNext();
                str.hashCode();
            } else {
                this.current = this.outer.next();
                if (!this.current.hasNext()) {
                    continue;
                }
            }
            int i10 = seedB + 44 - 1;
            seedA = i10 % 128;
            int i11 = i10 % 2;
            int i12 = seedA;
            int i13 = i12 & ~45 | ~i12 & 45;
            int i14 = -(-((i12 & 45) << 1));
            int i15 = ((i13 | i14) << 1) - (i14 ^ i13);
            seedB = i15 % 128;
            if ((i15 % 2 != 0 ? 59 : 32) != 32) {
                str.hashCode();
            }
            // current is left on a non-empty inner iterator, so the following next takes the fast
            // path.
            return true;
        }
        int i16 = seedB;
        int i17 = i16 & 115;
        int i18 = i16 ^ 115 | i17;
        int i19 = ((i17 | i18) << 1) - (i18 ^ i17);
        seedA = i19 % 128;
        int i20 = i19 % 2;
        // outer is exhausted and current stays on the last inner iterator, which is empty. Later
        // calls return false again without advancing anything.
        return false;
    }

    @Override
    public final E next() {
        int i = seedA;
        int i2 = i ^ 53;
        int i3 = ((i & 53 | i2) << 1) - i2;
        seedB = i3 % 128;
        String str = null;
        if (i3 % 2 != 0) {
            int i4 = 53 / 0;
        }
        // Repeats the search from hasNext rather than calling it, so next also works without a
        // preceding hasNext.
        if (this.current != null) {
            int i5 = seedB;
            int i6 = i5 & 9;
            int i7 = (i5 | 9) & ~i6;
            int i8 = i6 << 1;
            int i9 = (i7 & i8) + (i7 | i8);
            seedA = i9 % 128;
            if (i9 % 2 == 0) {
                this.current.hasNext();
                str.hashCode();
            }
            if (this.current.hasNext()) {
                int i10 = seedB;
                int i11 = i10 & ~27 | ~i10 & 27;
                int i12 = -(-((i10 & 27) << 1));
                int i13 = (i11 & i12) + (i12 | i11);
                seedA = i13 % 128;
                E next = this.current.next();
                if (i13 % 2 == 0) {
                    int i14 = 20 / 0;
                }
                return next;
            }
        }
        // Moves through outer until an inner iterator has an element, passing over empty ones just
        // as hasNext does.
        while (this.outer.hasNext()) {
            int i15 = seedA;
            int i16 = i15 & 121;
            int i17 = i15 ^ 121 | i16;
            int i18 = ((i16 | i17) << 1) - (i17 ^ i16);
            seedB = i18 % 128;
            if (i18 % 2 == 0) {
                this.current = this.outer.next();
                if (!this.current.hasNext()) {
                    continue;
                }
            } else {
                this.current = this.outer.next();
                this.current.hasNext();
                str.hashCode();
            }
            int i19 = seedB + 48;
            int i20 = ((i19 | -1) << 1) - ~i19;
            seedA = i20 % 128;
            int i21 = i20 % 2;
            // Takes the first element of the newly found inner iterator.
            E next = this.current.next();
            int i22 = seedB + 61;
            seedA = i22 % 128;
            if (i22 % 2 == 0) {
                str.hashCode();
            }
            return next;
        }
        // Reached when outer is exhausted and no inner iterator has elements left, as the Iterator
        // contract expects.
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        int i = seedB;
        int i2 = i & 1;
        int i3 = (i | 1) & ~i2;
        int i4 = i2 << 1;
        int i5 = ((i3 | i4) << 1) - (i3 ^ i4);
        seedA = i5 % 128;
        int i6 = i5 % 2;
        // Before any hasNext or next there is no inner iterator, which is signalled with
        // IllegalStateException. Otherwise the call goes to current. After a hasNext that moved to
        // a new inner iterator, current is not the iterator that produced the last element.
        if (!(this.current == null)) {
            this.current.remove();
            int i7 = seedA;
            int i8 = i7 & 113;
            int i9 = i8 + (i7 ^ 113 | i8);
            seedB = i9 % 128;
            if (i9 % 2 != 0) {
                String str = null;
                str.length();
            }
            return;
        }
        throw new IllegalStateException();
    }
}
