/*
 * Declares a no-argument supplier of T, typed by an exception E.
 */
package com.welrorel.protection.functional;

public interface ThrowingSupplier<T, E extends Exception> {
    T get();
}
