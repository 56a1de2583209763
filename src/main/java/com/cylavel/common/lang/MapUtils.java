/*
 * Builds an insertion-ordered map from alternating keys and values. Each key becomes its
 * String.valueOf text, so a null key becomes "null", and a later duplicate key replaces the value
 * but keeps its first position.
 */
package com.cylavel.common.lang;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map helpers. */
public final class MapUtils {
    private MapUtils() {
    }

    /** A map of alternating keys and values, in order. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        // An odd count would leave the last key without a value, so it is rejected before anything
        // is built.
        if (keysAndValues.length % 2 != 0)
            throw new IllegalArgumentException("Keys and values must come in pairs");
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        return map;
    }
}
