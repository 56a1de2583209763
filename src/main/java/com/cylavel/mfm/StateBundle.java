/*
 * Collects state as flat string key-value pairs with namespacing. Each put stores a value as a
 * string under the current prefix plus its name. withPrefix returns a bundle that shares the same
 * maps with a longer prefix, so writes through any of them land in one map. params exposes that
 * map read-only, and nestedPairMap is shared the same way but has no put methods here.
 */
package com.cylavel.mfm;

import com.google.common.base.Preconditions;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.TwoKeyMap;
import com.cylavel.mfm.storage.MailItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateBundle {
    private final Map<String,String> values;
    private final String prefix;

    public final TwoKeyMap<String,String, List<MailItem>> nestedPairMap;
    public final Map<String,String> params;

    private StateBundle(Map<String,String> values,
            TwoKeyMap<String,String, List<MailItem>> nestedPairMap,
            String prefix) {
        this.values = Preconditions.checkNotNull(values);
        this.prefix = Preconditions.checkNotNull(prefix);
        this.nestedPairMap = Preconditions.checkNotNull(nestedPairMap);
        // A read-only view over the live map, so it also shows puts made after construction.
        params = Collections.unmodifiableMap(values);
    }

    public StateBundle() {
        // The root bundle starts with an empty prefix, so names are stored exactly as given.
        this(new HashMap<String,String>(), new TwoKeyMap<String,String,List<MailItem>>(), "");
    }

    public StateBundle withPrefix(String moreNamespaces) {
        Preconditions.checkNotNull(moreNamespaces);
        // Prefixes concatenate with no separator: withPrefix("a.") then withPrefix("b.") followed
        // by put("x", ...) stores under "a.b.x".
        return new StateBundle(values, nestedPairMap, prefix + moreNamespaces);
    }

    public StateBundle putString(String name, String value) {
        values.put(prefix + name, value);
        return this;
    }

    public StateBundle putBoolean(String name, Boolean value) {
        // Booleans become "1" or "0"; null is stored as a null value rather than removing the key.
        values.put(prefix + name, value == null ? null : value ? "1" : "0");
        return this;
    }

    public StateBundle putInteger(String name, Integer value) {
        values.put(prefix + name, LangUtils.toStringOrNull(value));
        return this;
    }

    public StateBundle putLong(String name, Long value) {
        values.put(prefix + name, LangUtils.toStringOrNull(value));
        return this;
    }

    public StateBundle putStringArray(String name, String[] value) {
        // The whole array is packed into a single string value by TextUtil.encodeArray.
        values.put(prefix + name, TextUtil.encodeArray(value));
        return this;
    }

    /** The shorter names its callers use for the typed puts and for withPrefix. */
    public StateBundle put(String name, String value) { return putString(name, value); }
    public StateBundle put(String name, Boolean value) { return putBoolean(name, value); }
    public StateBundle put(String name, Integer value) { return putInteger(name, value); }
    public StateBundle put(String name, Long value) { return putLong(name, value); }
    public StateBundle put(String name, String[] value) { return putStringArray(name, value); }
    public StateBundle nested(String moreNamespaces) { return withPrefix(moreNamespaces); }
    public StateBundle scope(String moreNamespaces) { return withPrefix(moreNamespaces); }
}
