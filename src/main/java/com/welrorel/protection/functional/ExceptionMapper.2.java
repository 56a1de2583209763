package com.welrorel.protection.functional;

public final class ExceptionMapper {
    private static int stateA;
    private static int stateB;

    static {
        stateA = 0;
        stateB = 1;
    }

    /**
     * Returns a lazy wrapper. The supplier does not run until get() is called, and then it runs
     * through blockingGet.
     */
    public static <T, E extends Exception> ResultSupplier<ResultValue<T, E>> createSupplier(ThrowingSupplier<T, E> supplier,
            Class<E> errorType) {
        BlockingSupplier blocking = new BlockingSupplier(supplier, errorType);
        int step = stateB + 18 - 0 - 1;
        stateA = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            try {
                int trap = 5 / 0;
                return blocking;
            } catch (Throwable e) {
                throw e;
            }
        }
        return blocking;
    }

    /**
     * Same as tryGet, but also unwraps ExceptionInInitializerError, so a failing static
     * initializer is reported through its cause.
     */
    static ResultValue blockingGet(ThrowingSupplier supplier, Class errorType) {
        int current = stateB;
        int one = 1;
        int step = (current & ~0xb | ~current & 0xb) - ~((current & 0xb) << 1) - 1;
        stateA = step % 128;
        int parity = step % 2;
        ResultValue result;
        try {
            // A RuntimeException must be caught before Exception, so that handleRuntime, not
            // handleError, decides whether it is rethrown.
            result = ResultValue.of(supplier.get());
        } catch (RuntimeException e) {
            return handleRuntime(errorType, e);
        } catch (Exception e) {
            return handleError(errorType, e);
        } catch (ExceptionInInitializerError e) {
            // With no cause there is nothing to match against errorType, so the original error
            // propagates unchanged.
            Throwable cause = e.getCause();
            if (cause == null) {
                throw e;
            }
            // The cause may be any Throwable. If it is not an instance of errorType, handleError
            // wraps it in a RuntimeException instead of returning it.
            ResultValue wrapped = handleError(errorType, cause);
            int base = stateB;
            int low = base & 0xd;
            int high = base | 0xd;
            int errorStep = (low ^ high) + ((high & low) << 1);
            stateA = errorStep % 128;
            if ((errorStep % 2 != 0 ? 0 : one) != 0) {
                return wrapped;
            }
            try {
                ((Object) null).hashCode();
                return wrapped;
            } catch (Throwable trapError) {
                throw trapError;
            }
        }
        int last = stateA;
        int lastStep = ((last ^ 0x77 | last & 0x77) << 1) - (~last & 0x77 | last & ~0x77);
        stateB = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * Like createSupplier, but get() on the returned object goes through CheckedSupplier.
     */
    public static <T, E extends Exception> ResultSupplier<ResultValue<T, E>> supplierChecked(ThrowingSupplier<T, E> supplier,
            Class<E> errorType) {
        CheckedSupplier checked = new CheckedSupplier(supplier, errorType);
        int current = stateA;
        int step = ((current | 0x38) << 1) - (current ^ 0x38) - 0 - 1;
        stateB = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            try {
                int trap = ((Object[]) null).length;
                return checked;
            } catch (Throwable e) {
                throw e;
            }
        }
        return checked;
    }

    /**
     * Failures other than Exception, such as an ExceptionInInitializerError, are not caught here
     * and reach the caller.
     */
    private static ResultValue tryGet(ThrowingSupplier supplier, Class errorType) {
        int current = stateB;
        int both = current & 0x71;
        int step = ((current ^ 0x71 | both) << 1) - ~-((current | 0x71) & ~both) - 1;
        stateA = step % 128;
        int parity = step % 2;
        ResultValue result;
        try {
            result = ResultValue.of(supplier.get());
        } catch (RuntimeException e) {
            return handleRuntime(errorType, e);
        } catch (Exception e) {
            return handleError(errorType, e);
        }
        int base = stateB;
        int sum = (base ^ 0x2a) + ((base & 0x2a) << 1);
        int lastStep = ~sum + ((sum & ~0) << 1);
        stateA = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * Returns a mapper that turns each call into a ResultValue rather than throwing errors of type
     * errorType.
     */
    public static <F, T, E extends Exception> TokenMapper<F, ResultValue<T, E>> tryMapper(Mapper<F, T, E> mapper,
            Class<E> errorType) {
        ClassTokenMapper wrapped = new ClassTokenMapper(mapper, errorType);
        int sum = stateA + 95 - 1;
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        stateB = step % 128;
        if ((step % 2 == 0 ? 80 : 68) != 80) {
            return wrapped;
        }
        try {
            int trap = 49 / 0;
            return wrapped;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Every path calls mapper.apply exactly once. A match on errorType gives an error result, and
     * any other exception propagates.
     */
    static ResultValue tryApply(Mapper mapper, Class errorType, Object input) {
        int current = stateA;
        int doubled = (current ^ 0x13 | current & 0x13) << 1;
        int negated = -(~current & 0x13 | current & ~0x13);
        int step = ((doubled | negated) << 1) - (negated ^ doubled);
        stateB = step % 128;
        int even = step % 2 == 0 ? 1 : 0;
        ResultValue result;
        success: {
            RuntimeException runtimeError;
            runtimeFailure: {
                Exception checkedError;
                try {
                    if (even != 1) {
                        result = ResultValue.of(mapper.apply(input));
                        break success;
                    }
                    result = ResultValue.of(mapper.apply(input));
                } catch (RuntimeException e) {
                    runtimeError = e;
                    break runtimeFailure;
                } catch (Exception e) {
                    checkedError = e;
                    return handleError(errorType, checkedError);
                }
                try {
                    try {
                        int trap = ((Object[]) null).length;
                        break success;
                    } catch (RuntimeException e) {
                        runtimeError = e;
                        break runtimeFailure;
                    } catch (Exception e) {
                        checkedError = e;
                    }
                } catch (Throwable e) {
                    throw e;
                }
                return handleError(errorType, checkedError);
            }
            return handleRuntime(errorType, runtimeError);
        }
        int lastStep = stateB + 108 - 1;
        stateA = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * Two-argument counterpart of tryMapper; its calls go through tryBiApply.
     */
    public static <A, B, T, E extends Exception> BiTokenMapper<A, B, ResultValue<T, E>> biMapper(BiMapper<A, B, T, E> mapper,
            Class<E> errorType) {
        TryBiMapper wrapped = new TryBiMapper(mapper, errorType);
        int current = stateA;
        int step = ((current | 0x21) << 1) - (current ^ 0x21);
        stateB = step % 128;
        int parity = step % 2;
        return wrapped;
    }

    /**
     * A success returns ResultValue.of of the mapped value. Exceptions are split between
     * handleRuntime and handleError, as in tryApply.
     */
    static ResultValue tryBiApply(BiMapper mapper, Class errorType, Object first, Object second) {
        int current = stateB;
        int both = current & 0x75;
        int combined = -(-(current ^ 0x75 | both));
        int step = (both ^ combined) + ((combined & both) << 1);
        stateA = step % 128;
        int branch = step % 2 != 0 ? 85 : 89;
        RuntimeException runtimeError;
        runtimeFailure: {
            ResultValue result;
            Exception checkedError;
            try {
                if (branch == 89) {
                    return ResultValue.of(mapper.apply(first, second));
                }
                result = ResultValue.of(mapper.apply(first, second));
            } catch (RuntimeException e) {
                runtimeError = e;
                break runtimeFailure;
            } catch (Exception e) {
                checkedError = e;
                return handleError(errorType, checkedError);
            }
            try {
                try {
                    int trap = ((Object[]) null).length;
                    return result;
                } catch (RuntimeException e) {
                    runtimeError = e;
                    break runtimeFailure;
                } catch (Exception e) {
                    checkedError = e;
                }
            } catch (Throwable e) {
                throw e;
            }
            return handleError(errorType, checkedError);
        }
        return handleRuntime(errorType, runtimeError);
    }

    /**
     * A checked error that is not an instance of errorType is wrapped in a RuntimeException and
     * thrown. Only matching errors become error results.
     */
    private static <T, E extends Exception> ResultValue<T, E> handleError(Class<E> errorType, Throwable error) {
        int current = stateA;
        int sum = (current & 0x4e) + (current | 0x4e);
        int one = 1;
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        stateB = step % 128;
        int parity = step % 2;
        if ((errorType.isAssignableFrom(error.getClass()) ? 29 : 52) != 29) {
            throw new RuntimeException(error);
        }
        int base = stateB;
        int nextStep = (base & 0x78) + (base | 0x78) - 1;
        stateA = nextStep % 128;
        int branch = nextStep % 2 != 0 ? 85 : one;
        // This cast relies on errorType being an Exception subtype, so any error that passed the
        // isAssignableFrom check is an Exception.
        Exception exception = (Exception) error;
        ResultValue result;
        if (branch != 85) {
            result = ResultValue.ofError(exception);
        } else {
            result = ResultValue.ofError(exception);
            try {
                int trap = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int last = stateA;
        int lastStep = (last & 0x5b) + (last | 0x5b);
        stateB = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * A runtime error that is not an instance of errorType is rethrown as is, not wrapped. Only
     * matching errors become error results.
     */
    private static <T, E extends Exception> ResultValue<T, E> handleRuntime(Class<E> errorType, RuntimeException error) {
        int current = stateB;
        int both = current & 0x15;
        int either = (current | 0x15) & ~both;
        int one = 1;
        int doubled = -(-(both << 1));
        int step = (either ^ doubled) + ((either & doubled) << 1);
        stateA = step % 128;
        int parity = step % 2;
        if ((errorType.isAssignableFrom(error.getClass()) ? 33 : 28) == 28) {
            throw error;
        }
        int base = stateB;
        int diff = base ^ 0x63;
        int shifted = (base & 0x63 | diff) << 1;
        int negated = -diff;
        int nextStep = (shifted & negated) + (shifted | negated);
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        ResultValue result = ResultValue.ofError(error);
        int last = stateA;
        int high = (last ^ 0x29 | last & 0x29) << 1;
        int low = -(~last & 0x29 | last & ~0x29);
        int lastStep = (high ^ low) + ((low & high) << 1);
        stateB = lastStep % 128;
        if ((lastStep % 2 == 0 ? 0 : one) != 0) {
            return result;
        }
        try {
            int trap = ((Object[]) null).length;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Gives other classes of this package access to tryGet.
    static ResultValue callTryGet(ThrowingSupplier supplier, Class errorType) {
        // Gives other classes in this package access to tryGet without changing its behaviour.
        return tryGet(supplier, errorType);
    }
}
