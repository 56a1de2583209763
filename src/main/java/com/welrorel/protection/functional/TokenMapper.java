/*
 * A one-argument function from F to T, which MappingIterator applies to each element.
 */
package com.welrorel.protection.functional;

public interface TokenMapper<F, T> {
    public T map(F input);
}
