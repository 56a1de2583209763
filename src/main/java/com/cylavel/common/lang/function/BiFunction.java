/*
 * Single-method function from two input values to one result, usable with lambdas.
 */
package com.cylavel.common.lang.function;

public interface BiFunction<T, U, R> {
    R apply(T t, U u);
}
