/*
 * Adapts TokenMapper to turn an Iterable argument into its iterator, through the shared INSTANCE.
 */
package com.welrorel.protection.functional;

final class IteratorMapper implements TokenMapper {
    public static final IteratorMapper INSTANCE = new IteratorMapper();

    public IteratorMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return ((Iterable) obj).iterator();
    }
}
