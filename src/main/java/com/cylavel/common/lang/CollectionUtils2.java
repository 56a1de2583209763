/*
 * Null-tolerant helpers over collections and iterables, where a null input counts as empty, so
 * calls return false or empty results instead of throwing. filter, transform and indexBy build new
 * collections and leave the input untouched. removeIf and retainMatching change the input in place
 * through its iterator. Matching uses the library's Predicate and Function2 types, and the nested
 * Predicate adapts an apply that returns a Boolean to that test.
 */
package com.cylavel.common.lang;

import com.cylavel.common.lang.function.Function2;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

/**
 * Null-tolerant collection helpers: emptiness checks, filtering, mapping and indexing.
 */
public class CollectionUtils2 {
    protected CollectionUtils2() {
    }

    /** A predicate answered with a boxed Boolean; null counts as false. */
    public interface Predicate<T> extends com.cylavel.common.lang.function.Predicate<T> {
        Boolean apply(T input);

        @Override
        default boolean test(T t) {
            // Comparing with Boolean.TRUE turns a null answer into false instead of throwing on
            // unboxing.
            return Boolean.TRUE.equals(apply(t));
        }
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNullOrEmpty(@Nullable Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable Collection<?> c) {
        return !isNullOrEmpty(c);
    }

    public static boolean isNotEmpty(@Nullable Map<?, ?> m) {
        return !isNullOrEmpty(m);
    }

    public static <T> Set<T> newWeakHashSet() {
        // The set is backed by a WeakHashMap, so an element drops out once nothing else references
        // it; the set is not synchronized.
        return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
    }

    /** Adds the values that aren't null. */
    @SafeVarargs
    public static <T> void addAllNonNull(Collection<? super T> dst, @Nullable T... values) {
        // A null array adds nothing, null elements are skipped, and the rest are added in their
        // given order.
        if (values == null)
            return;
        for (T v : values)
            if (v != null)
                dst.add(v);
    }

    public static <T> void addAllNonNull(Collection<? super T> dst, @Nullable Iterable<? extends T> values) {
        if (values == null)
            return;
        for (T v : values)
            if (v != null)
                dst.add(v);
    }

    /** The matching elements, as a new list; a null collection gives an empty list. */
    public static <T> List<T> filter(@Nullable Iterable<? extends T> c, com.cylavel.common.lang.function.Predicate<? super T> p) {
        List<T> out = new ArrayList<>();
        if (c != null)
            for (T t : c)
                if (p.test(t))
                    out.add(t);
        return out;
    }

    /**
     * Unlike filter, this keeps whatever f returns, null included, so the output has one entry per
     * input, in order.
     */
    public static <F, T> List<T> transform(@Nullable Iterable<? extends F> c, Function2<? super F, ? extends T> f) {
        List<T> out = new ArrayList<>();
        if (c != null)
            for (F t : c)
                out.add(f.apply(t));
        return out;
    }

    public static <T> boolean anyMatch(@Nullable Iterable<? extends T> c, com.cylavel.common.lang.function.Predicate<? super T> p) {
        if (c != null)
            for (T t : c)
                if (p.test(t))
                    return true;
        return false;
    }

    /** Removes the matching elements; true when any was removed. */
    public static <T> boolean removeIf(@Nullable Iterable<? extends T> c, com.cylavel.common.lang.function.Predicate<? super T> p) {
        boolean removed = false;
        if (c != null) {
            // Removal goes through the iterator, so the iterable must support Iterator.remove; an
            // unmodifiable one fails at its first match.
            for (Iterator<? extends T> it = c.iterator(); it.hasNext(); ) {
                if (p.test(it.next())) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /** Keeps only the matching elements. */
    public static <T> void retainMatching(@Nullable Iterable<? extends T> c, com.cylavel.common.lang.function.Predicate<? super T> p) {
        if (c != null)
            for (Iterator<? extends T> it = c.iterator(); it.hasNext(); )
                if (!p.test(it.next()))
                    it.remove();
    }

    /** The first element whose key equals {@code key}, or null. */
    public static <T, K> T findFirstByKey(@Nullable Iterable<? extends T> c, Function2<? super T, ? extends K> keyOf, @Nullable K key) {
        // Keys are compared with LangUtils.equalsNullSafe, and the loop stops at the first match,
        // so a later element with an equal key is never returned.
        if (c != null)
            for (T t : c)
                if (LangUtils.equalsNullSafe(keyOf.apply(t), key))
                    return t;
        return null;
    }

    /** Groups the elements by their key, keys and elements in order; null gives an empty multimap. */
    public static <K, V> ListMultimap<K, V> indexBy(@Nullable Iterable<? extends V> c, Function2<? super V, ? extends K> keyOf) {
        // Linked-hash keys keep first-seen key order and array-list values keep element order, so
        // [a1, b1, a2] grouped by first letter gives a=[a1, a2], b=[b1].
        ListMultimap<K, V> out = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        if (c != null)
            for (V v : c)
                out.put(keyOf.apply(v), v);
        return out;
    }
}
