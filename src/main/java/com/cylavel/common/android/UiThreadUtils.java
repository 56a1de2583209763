/*
 * Forwards a supplier to AndroidUtils.callOnMainThread and returns its result unchanged; the class
 * cannot be instantiated.
 */
package com.cylavel.common.android;

import com.cylavel.common.lang.function.Supplier;

/** The main-thread call of AndroidUtils, under the name some callers use. */
public final class UiThreadUtils {
    private UiThreadUtils() {
    }

    public static <T> T callOnMainThread(Supplier<T> supplier) {
        return AndroidUtils.callOnMainThread(supplier);
    }
}
