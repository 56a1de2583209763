/*
 * Adapts a ThrowingSupplier to ResultSupplier by handing it and the stored error type to
 * ExceptionMapper.blockingGet on every get call.
 */
package com.welrorel.protection.functional;

final class BlockingSupplier implements ResultSupplier {
    private final ThrowingSupplier supplier;
    private final Class errorType;

    public BlockingSupplier(ThrowingSupplier supplier, Class errorType) {
        this.supplier = supplier;
        this.errorType = errorType;
    }

    @Override
    public final Object get() {
        // Nothing is cached, so each call runs the supplier again.
        return ExceptionMapper.blockingGet(this.supplier, this.errorType);
    }
}
