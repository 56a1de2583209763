/*
 * Nests empty subinterfaces of the library's function types under Functions, and adds an adapter
 * that turns a Runnable into a Supplier.
 */
package com.cylavel.common.lang;

/**
 * The function interfaces of com.cylavel.common.lang.function, nested under one name.
 */
public final class Functions {
    private Functions() {
    }

    public interface Consumer2<T> extends com.cylavel.common.lang.function.Consumer2<T> {
    }

    public interface BiConsumer<T, U> extends com.cylavel.common.lang.function.BiConsumer<T, U> {
    }

    public interface Function2<T, R> extends com.cylavel.common.lang.function.Function2<T, R> {
    }

    public interface Predicate<T> extends com.cylavel.common.lang.function.Predicate<T> {
    }

    public interface Supplier<T> extends com.cylavel.common.lang.function.Supplier<T> {
    }

    /** A supplier that runs the task and gives null. */
    public static <T> Supplier<T> asSupplier(final Runnable r) {
        // Each call runs the task again and returns null, so the supplier suits callers that need
        // only the side effect.
        return () -> {
            r.run();
            return null;
        };
    }
}
