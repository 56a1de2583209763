/*
 * Turns Java values into Rhino values for a given context and scope. Strings, booleans and script
 * values pass through, while numbers become doubles and characters become strings. Dates become
 * script Date objects, arrays, iterables and maps become script arrays and objects, and any other
 * object becomes a script object holding its instance fields. An identity map remembers each
 * converted object during one convert call, so shared references map to the same script value and
 * cyclic graphs stop. The map is cleared when the call ends.
 */
package com.cylavel.mfm.script;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterables;
import org.apache.commons.lang3.ArrayUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalDate;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Context;

/**
 * Converts object graph to Rhino representation.
 * <p>
 * Not thread-safe.
 */
class ScriptObjectConverter {
    /**
     * Reflected field lists are cached per class; the loader keeps only instance fields, the
     * superclass's (from its own entry) first, and makes them accessible, so each class is scanned
     * once.
     */
    private final static LoadingCache<Class<?>, Collection<Field>> FIELD_CACHE = CacheBuilder.newBuilder().build(new CacheLoader<Class<?>, Collection<Field>>() {
        // The superclass list comes from the cache's own entry, so the recursion ends when
        // getSuperclass returns null. A class whose fields are all static just returns its
        // inherited list.
        @Override public Collection<Field> load(Class<?> type) {
            Field[] declaredFields = type.getDeclaredFields();
            Collection<Field> nonStaticFields = new ArrayList<Field>(declaredFields.length);
            if (type.getSuperclass() != null) {
                nonStaticFields.addAll(FIELD_CACHE.getUnchecked(type.getSuperclass()));
            }
            for (Field field : declaredFields) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // setAccessible lets field.get read private fields later without
                    // IllegalAccessException.
                    field.setAccessible(true);
                    nonStaticFields.add(field);
                }
            }
            return Collections.unmodifiableCollection(nonStaticFields);
        }
    });
    private final Context runtime;
    private final ScriptableObject scope;
    /**
     * Keyed by identity, not equals, so two equal but distinct objects each get their own script
     * value.
     */
    private final Map<Object,Object> seen = new IdentityHashMap<Object, Object>();

    ScriptObjectConverter(Context runtime, ScriptableObject scope) {
        this.runtime = runtime;
        this.scope = scope;
    }

    /**
     * Clearing in finally means each top-level call starts fresh, even after a conversion throws.
     */
    Object convert(Object value) {
        try {
            return convertValue(value);
        } finally {
            seen.clear();
        }
    }

    private Object convertValue(Object value) {
        // Values Rhino already understands are returned unchanged, and Java null stays null rather
        // than becoming undefined.
        if (value == null || value instanceof String || value instanceof Boolean ||
                value instanceof Scriptable || value == Undefined.instance) {
            return value;
        }
        // Every number becomes a double, so Long 3 becomes 3.0, and longs beyond 2^53 lose
        // precision.
        if (value instanceof Number) {
            return ((Number)value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        // Containers register themselves in seen before converting their children, so a cycle back
        // to a container finds the partly built result. The put here then repeats the same value.
        Object result = seen.get(value);
        if (result == null) {
            result = convertNonPrimitive(value);
            seen.put(value,result);
        }
        return result;
    }

    private Object convertNonPrimitive(Object value) {
        if (value instanceof Date) {
            // A java.util.Date becomes a script Date built from its epoch milliseconds.
            return runtime.newObject(scope, "Date", new Long[]{((Date)value).getTime()});
        }
        if (value instanceof LocalDate) {
            LocalDate jodaTime = (LocalDate)value;
            // A LocalDate becomes midnight of that day in the script's local time zone. The month
            // is shifted because script months start at zero, so month 3 is passed as 2.
            return runtime.newObject(scope, "Date",
                    new Integer[] {
                            jodaTime.get(DateTimeFieldType.year()),
                            jodaTime.get(DateTimeFieldType.monthOfYear()) - 1/*zero-based*/,
                            jodaTime.get(DateTimeFieldType.dayOfMonth()),
                            0,
                            0,
                            0
                    });
        }
        if (value instanceof Object[]) {
            Object[] source = (Object[])value;
            Scriptable p = runtime.newArray(scope, source.length);
            seen.put(value,p);
            for (int index = 0;index < source.length;++index) {
                p.put(index,p,convertValue(source[index]));
            }
            return p;
        }
        if (value instanceof Map) {
            Map source = (Map)value;
            Scriptable p = runtime.newObject(scope);
            seen.put(value, p);
            // Map keys must be Strings. The cast is unchecked, so a non-String key fails with
            // ClassCastException during the loop.
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) source).entrySet()) {
                p.put(entry.getKey(), p, convertValue(entry.getValue()));
            }
            return p;
        }
        // Iterables are copied into an Object array and converted like an array, so
        // they end up as script arrays.
        if (value instanceof Iterable) {
            Iterable source = (Iterable)value;
            // The iterable is copied into an array first because newArray needs the length up
            // front.
            Object[] items = Iterables.toArray(source, Object.class);
            Scriptable p = runtime.newArray(scope, items.length);
            seen.put(value, p);
            for (int index = 0;index < items.length;++index) {
                p.put(index,p,convertValue(items[index]));
            }
            return p;
        }
        // Primitive arrays are boxed and then converted as Object arrays, so their elements follow
        // the number and character rules above. For example, char[] {'a'} becomes a script array
        // holding the string "a".
        if (value instanceof boolean[]) {
            return convertValue(ArrayUtils.toObject((boolean[])value));
        }
        if (value instanceof byte[]) {
            return convertValue(ArrayUtils.toObject((byte[])value));
        }
        if (value instanceof char[]) {
            return convertValue(ArrayUtils.toObject((char[])value));
        }
        if (value instanceof short[]) {
            return convertValue(ArrayUtils.toObject((short[])value));
        }
        if (value instanceof int[]) {
            return convertValue(ArrayUtils.toObject((int[])value));
        }
        if (value instanceof long[]) {
            return convertValue(ArrayUtils.toObject((long[])value));
        }
        if (value instanceof float[]) {
            return convertValue(ArrayUtils.toObject((float[])value));
        }
        if (value instanceof double[]) {
            return runtime.newArray(scope, ArrayUtils.toObject((double[])value));
        }
        // Any other object becomes a plain script object with one property per instance field,
        // inherited ones included, named as in Java. Field values are converted recursively.
        Scriptable p = runtime.newObject(scope);
        seen.put(value, p);
        for (Field field : FIELD_CACHE.getUnchecked(value.getClass())) {
            try {
                p.put(field.getName(), p, convertValue(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }
}
