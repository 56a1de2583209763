/*
 * Declares a two-argument function that combines first and second into a T.
 */
package com.welrorel.protection.functional;

public interface BiMapper<A, B, T, E extends Exception> {
    T apply(A first, B second);
}
