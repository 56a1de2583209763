/*
 * Builds name-to-value maps for message placeholders: of and pairArgs give ordered mutable maps
 * through MapUtils.mapOf, while singletonArgs gives an immutable map with one entry.
 */
package com.cylavel.common.lang;

import java.util.Collections;
import java.util.Map;

/** Named arguments for message placeholders. */
public final class MessageArgs {
    private MessageArgs() {
    }

    /** Alternating names and values. */
    public static Map<String, Object> of(Object... namesAndValues) {
        return MapUtils.mapOf(namesAndValues);
    }

    public static Map<String, Object> singletonArgs(String k1, Object v1) {
        return Collections.singletonMap(k1, v1);
    }

    public static Map<String, Object> pairArgs(String k1, Object v1, String k2, Object v2) {
        return MapUtils.mapOf(k1, v1, k2, v2);
    }
}
