/*
 * Forwards null-safe equality and string conversion to LangUtils, so both classes always give the
 * same results.
 */
package com.cylavel.common.lang;

import javax.annotation.Nullable;

/** Null-safe object helpers. */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equalsNullSafe(@Nullable Object a, @Nullable Object b) {
        return LangUtils.equalsNullSafe(a, b);
    }

    public static String toStringOrNull(@Nullable Object o) {
        return LangUtils.toStringOrNull(o);
    }
}
