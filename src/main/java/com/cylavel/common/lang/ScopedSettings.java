/*
 * Reads and writes string settings under a key prefix. Every scope shares the one map it was built
 * on, so a value put through one scope can be read through any other scope whose prefix leads to
 * the same key. The typed getters read the raw string and give null when it is absent or can't be
 * converted.
 */
package com.cylavel.common.lang;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Reads string settings under a key prefix, as StateBundle writes them: booleans as "1"/"0",
 * numbers as decimal text, string arrays encoded by TextUtil. Scopes share the underlying map.
 */
public class ScopedSettings {
    private final Map<String, String> values;
    private final String prefix;

    public ScopedSettings(Map<String, String> values) {
        this(values, "");
    }

    /**
     * The public constructor starts with an empty prefix, so keys are used exactly as given.
     */
    private ScopedSettings(Map<String, String> values, String prefix) {
        this.values = values;
        this.prefix = prefix;
    }

    /** The settings under this scope's prefix followed by {@code more}. */
    public ScopedSettings scope(String more) {
        // Prefixes are joined as plain text, so scope("a.").scope("b.") reads "x" from key
        // "a.b.x"; any separator must be in the argument.
        return new ScopedSettings(values, prefix + more);
    }

    @Nullable
    public String getString(String name) {
        return values.get(prefix + name);
    }

    public String getStringOrDefault(String name, String defaultValue) {
        String s = getString(name);
        return s == null ? defaultValue : s;
    }

    @Nullable
    public String[] getStringArray(String name) {
        String s = getString(name);
        // The stored string is decoded by TextUtil.decodeArray; an absent key gives null, not an
        // empty array.
        return s == null ? null : TextUtil.decodeArray(s);
    }

    @Nullable
    public Boolean getBoolean(String name) {
        String s = getString(name);
        if (s == null)
            return null;
        // Only "1" or "true" in any case give true; any other present text, including "0" or
        // "yes", gives false.
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** A null default gives null when the value is absent. */
    public Boolean getBooleanOrDefault(String name, @Nullable Boolean defaultValue) {
        Boolean b = getBoolean(name);
        return b == null ? defaultValue : b;
    }

    @Nullable
    public Integer getInteger(String name) {
        String s = getString(name);
        try {
            // Surrounding blanks are trimmed first; text such as "abc", or "3000000000" for an
            // int, gives null.
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getIntOrDefault(String name, int defaultValue) {
        Integer i = getInteger(name);
        return i == null ? defaultValue : i;
    }

    @Nullable
    public Long getLong(String name) {
        String s = getString(name);
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public long getLongOrDefault(String name, long defaultValue) {
        Long l = getLong(name);
        return l == null ? defaultValue : l;
    }

    /** Sets the value under this scope's prefix. */
    public void put(String name, @Nullable String value) {
        // Writes into the shared map, so the value is seen by every scope over it.
        values.put(prefix + name, value);
    }
}
