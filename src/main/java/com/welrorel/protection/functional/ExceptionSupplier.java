/*
 * Adapts a ThrowingSupplier and a Class into a ValueSupplier. Its get hands both to
 * ExceptionMapper.access$6200 and returns that result.
 */
package com.welrorel.protection.functional;

final class ExceptionSupplier implements ValueSupplier {
    private final ThrowingSupplier supplier;
    private final Class type;

    public ExceptionSupplier(ThrowingSupplier supplier, Class type) {
        this.supplier = supplier;
        this.type = type;
    }

    @Override
    public final Object get() {
        return ExceptionMapper.access$6200(this.supplier, this.type);
    }
}
