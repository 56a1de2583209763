/*
 * Collects values of several types into one ValueList: create makes an empty builder, the typed
 * add methods append in call order and return the same builder for chaining, and build hands back
 * that list. The list is not copied, so adds made after build change the list already returned.
 * Two static counters are shared by every builder and every call. Each method advances them with
 * modular arithmetic that keeps them within 0 to 127, and their parity selects between paired
 * branches.
 */
package app.tango.protection;

import java.util.Iterator;

public final class ArrayBuilder
{
    // Control-flow counters; their parity picks the branch that runs.
    private static int primaryState = 1;
    private static int secondaryState;
    /**
     * The single list that every add writes to and build returns; since it is final, a builder
     * never switches lists.
     */
    private final ValueList values;
    
    /**
     * Private, so instances come only from create.
     */
    private ArrayBuilder() {
        this.values = new ValueList();
    }
    
    public static ArrayBuilder create() {
        final ArrayBuilder builder = new ArrayBuilder();
        // On the first create call primaryState is still 1, so secondaryState becomes (1 + 63) %
        // 128 = 64; the new builder starts with an empty list either way.
        secondaryState = (primaryState + 63) % 128;
        return builder;
    }
    
    /**
     * Appends the map as one element and returns this so calls chain.
     */
    public final ArrayBuilder add(final ValueMap map) {
        primaryState = (secondaryState + 75) % 128;
        this.values.add(map);
        final int step = secondaryState + 29;
        primaryState = step % 128;
        if (step % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return this;
    }
    
    public final ArrayBuilder add(final ValueList list) {
        final int step = primaryState + 21;
        secondaryState = step % 128;
        if (step % 2 != 0) {
            this.values.add(list);
            throw new ArithmeticException("/ by zero");
        }
        else {
            this.values.add(list);
        }
        final int next = primaryState + 47;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return this;
    }
    
    /**
     * Passes the string straight to the list with no checks of its own; only the shared counters
     * change around the call.
     */
    public final ArrayBuilder add(final String s) {
        secondaryState = (primaryState + 91) % 128;
        this.values.add(s);
        secondaryState = (primaryState + 57) % 128;
        return this;
    }
    
    public final ArrayBuilder add(final Integer n) {
        final int step = primaryState + 19;
        secondaryState = step % 128;
        if (step % 2 != 0) {
            this.values.add(n);
            throw new ArithmeticException("/ by zero");
        }
        else {
            this.values.add(n);
        }
        final int next = primaryState + 59;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return this;
    }
    
    public final ArrayBuilder add(final Long n) {
        secondaryState = (primaryState + 79) % 128;
        this.values.add(n);
        secondaryState = (primaryState + 99) % 128;
        return this;
    }
    
    // Rejects NaN and infinite values before adding.
    public final ArrayBuilder add(final Float n) {
        try {
            primaryState = (secondaryState + 27) % 128;
            // A null Float skips both checks and is appended as is.
            if (n != null) {
                final int step = primaryState + 93;
                secondaryState = step % 128;
                if (step % 2 == 0) {
                    if (n.isNaN()) {
                        throw ValueErrors.invalidNumber();
                    }
                }
                else {
                    final boolean notANumber = n.isNaN();
                    ((Object)null).hashCode();
                    if (notANumber) {
                        throw ValueErrors.invalidNumber();
                    }
                }
                secondaryState = (primaryState + 109) % 128;
                // Runs after the NaN test, so positive and negative infinity both end in
                // ValueErrors.invalidNumber and nothing is appended.
                if (n.isInfinite()) {
                    throw ValueErrors.invalidNumber();
                }
            }
            this.values.add(n);
            final int next = secondaryState + 55;
            primaryState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return this;
        }
        catch (final Throwable thrown) {
            // sneakyThrow always throws, so the outer throw only tells the compiler the method
            // ends here; the ValueErrors error reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Appends each string in the iterable's order; an empty iterable adds nothing, and a null
     * iterable fails with NullPointerException at the iterator call.
     */
    public final ArrayBuilder addStrings(final Iterable<String> iterable) {
        final int step = primaryState + 55;
        secondaryState = step % 128;
        Iterator<String> iterator;
        if (step % 2 == 0) {
            iterator = iterable.iterator();
        }
        else {
            iterator = iterable.iterator();
            throw new ArithmeticException("/ by zero");
        }
        primaryState = (secondaryState + 79) % 128;
        while (iterator.hasNext()) {
            final int next = primaryState + 77;
            secondaryState = next % 128;
            if (next % 2 == 0) {
                this.values.add(iterator.next());
            }
            else {
                this.values.add(iterator.next());
                throw null;
            }
            primaryState = (secondaryState + 43) % 128;
        }
        primaryState = (secondaryState + 13) % 128;
        return this;
    }
    
    /**
     * Hands each ValueList to the list's add in iteration order, the same call add(ValueList)
     * makes; a null iterable throws NullPointerException.
     */
    public final ArrayBuilder addAll(final Iterable<ValueList> iterable) {
        primaryState = (secondaryState + 21) % 128;
        final Iterator<ValueList> iterator = iterable.iterator();
        secondaryState = (primaryState + 67) % 128;
        while (iterator.hasNext()) {
            final int step = primaryState + 85;
            secondaryState = step % 128;
            if (step % 2 == 0) {
                this.values.add(iterator.next());
            }
            else {
                this.values.add(iterator.next());
                throw null;
            }
            secondaryState = (primaryState + 79) % 128;
        }
        primaryState = (secondaryState + 11) % 128;
        return this;
    }
    
    /**
     * Returns the builder's own list rather than a copy, so calling build twice yields the same
     * object.
     */
    public final ValueList build() {
        primaryState = (secondaryState + 83) % 128;
        final ValueList result = this.values;
        final int step = primaryState + 41;
        secondaryState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return result;
    }
    
    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, and T is inferred as RuntimeException
        // at the call site, so checked exceptions pass through without a throws clause.
        throw (T)thrown;
    }
}
