/*
 * Single-method interface that produces a value on demand and takes no arguments.
 */
package com.cylavel.common.lang.function;

public interface Supplier<T> {
    T get();
}
