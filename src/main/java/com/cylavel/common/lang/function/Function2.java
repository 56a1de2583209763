/*
 * Single-method interface that maps one input value to a result.
 */
package com.cylavel.common.lang.function;

public interface Function2<T, R> {
    R apply(T t);
}
