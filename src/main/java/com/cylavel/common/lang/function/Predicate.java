/*
 * Single-method test on a value, plus a shared predicate that accepts anything.
 */
package com.cylavel.common.lang.function;

public interface Predicate<T> {
    public static final Predicate<Object> TRUE_PREDICATE = o -> alwaysTrue(o);

    static boolean alwaysTrue(Object o) {
        return true;
    }

    boolean test(T t);
}
