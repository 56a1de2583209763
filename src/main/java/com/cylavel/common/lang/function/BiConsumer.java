/*
 * Callback that takes two values and returns nothing, used for side effects.
 */
package com.cylavel.common.lang.function;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
