/*
 * Iterates an Iterable endlessly. It holds one iterator taken from the iterable, and whenever that
 * iterator runs out it asks the iterable for a fresh one and continues from the start. Both
 * hasNext and next perform that restart, so a caller looping on next alone still cycles. If the
 * iterable yields nothing even after a restart, hasNext returns false and next fails inside the
 * fresh iterator's own next. Every method also rewrites the static seedA and seedB, which are
 * shared by all instances.
 */
package com.welrorel.protection.functional;

import java.util.Iterator;

public final class CyclingIterator<E> implements Iterator<E> {
    // Scrambled state counters, updated on every call.
    private static int seedA;
    private static int seedB = 1;
    private Iterator<E> current;
    private final Iterable<E> iterable;

    /**
     * Factory method, since the constructor is private. The iterable is read here for its first
     * iterator, so a null iterable fails at creation rather than on first use.
     */
    public static <E> Iterator<E> of(Iterable<E> iterable) {
        CyclingIterator cyclingIterator = new CyclingIterator(iterable);
        int i = seedA;
        int i2 = i & 37;
        int i3 = i ^ 37 | i2;
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        seedB = i4 % 128;
        if ((i4 % 2 == 0 ? 21 : 98) != 98) {
            int i5 = 41 / 0;
        }
        return cyclingIterator;
    }

    private CyclingIterator(Iterable<E> iterable) {
        this.iterable = iterable;
        // Takes the first iterator eagerly, so hasNext and next can test current without a null
        // check.
        this.current = iterable.iterator();
    }

    // Restarts from the iterable once the current iterator is exhausted.
    @Override
    public final boolean hasNext() {
        int i = seedA;
        int i2 = ((i | 91) << 1) - (i ^ 91);
        seedB = i2 % 128;
        int i3 = i2 % 2;
        // Example: for a two-element list, after two next calls current is exhausted. This branch
        // swaps in a new iterator, so hasNext reports true again and the third next returns the
        // first element.
        if (!this.current.hasNext()) {
            int i4 = seedA;
            int i5 = ((i4 | 69) << 1) - (i4 ^ 69);
            seedB = i5 % 128;
            if ((i5 % 2 == 0 ? 41 : 14) != 14) {
                this.current = this.iterable.iterator();
                String str = null;
                str.hashCode();
            } else {
                this.current = this.iterable.iterator();
            }
            int i6 = seedB;
            int i7 = i6 & 123;
            int i8 = i7 + (i6 ^ 123 | i7);
            seedA = i8 % 128;
            int i9 = i8 % 2;
        }
        // Checked again after a restart, because a fresh iterator over an empty iterable still
        // reports false, and that ends the cycling.
        boolean hasNext = this.current.hasNext();
        int i10 = seedB;
        int i11 = i10 & 89;
        int i12 = (i10 | 89) & ~i11;
        int i13 = -(-(i11 << 1));
        int i14 = ((i12 | i13) << 1) - (i12 ^ i13);
        seedA = i14 % 128;
        int i15 = i14 % 2;
        return hasNext;
    }

    @Override
    public final E next() {
        int i = seedA;
        int i2 = i & 89;
        int i3 = (i ^ 89 | i2) << 1;
        int i4 = -((i | 89) & ~i2);
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        seedB = i5 % 128;
        if (i5 % 2 == 0) {
            this.current.hasNext();
            String str = null;
            str.hashCode();
        }
        // Same restart as in hasNext, so a next without a preceding hasNext still wraps around.
        if (!this.current.hasNext()) {
            int i6 = seedA + 96 - 1;
            seedB = i6 % 128;
            if ((i6 % 2 == 0 ? 'L' : 'T') != 'T') {
                this.current = this.iterable.iterator();
                int i7 = 54 / 0;
            } else {
                this.current = this.iterable.iterator();
            }
        }
        // With an empty iterable the fresh iterator has no element, so this call fails as that
        // iterator's next does.
        E next = this.current.next();
        int i8 = seedA + 60;
        int i9 = ((i8 | -1) << 1) - ~i8;
        seedB = i9 % 128;
        int i10 = i9 % 2;
        return next;
    }

    @Override
    public final void remove() {
        int i = seedA;
        int i2 = i & 61;
        int i3 = -(-(i | 61));
        int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
        seedB = i4 % 128;
        if ((i4 % 2 == 0 ? '\\' : '8') == '\\') {
            this.current.remove();
            int i6 = 52 / 0;
        } else {
            // Removal goes to whatever iterator current holds. If a hasNext at the end of a pass
            // has just replaced current, a following remove targets the fresh iterator, which has
            // returned nothing yet.
            this.current.remove();
        }
        int i7 = seedA;
        int i8 = i7 & 23;
        int i9 = ((i7 ^ 23 | i8) << 1) - ((i7 | 23) & ~i8);
        seedB = i9 % 128;
        int i10 = i9 % 2;
    }
}
