/*
 * Reads, writes and lists fields through reflection, searching a class and then each of its
 * superclasses in turn. Every field it returns or uses is first made accessible, so private fields
 * work too.
 */
package com.cylavel.common.lang;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Field access by reflection, private fields and superclasses included. */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // Searches from the given class upward, so a field declared in a subclass hides a
        // superclass field with the same name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name; the message names the type
        // the search started from.
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** The value of the named field, or null when there is no such field. */
    @Nullable
    public static Object getFieldValue(Object target, String name) {
        try {
            // Searches the runtime class of the target, not a declared type; a missing field gives
            // null, so null can also mean the field exists and holds null.
            return findField(target.getClass(), name).get(target);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    /** Sets each field to its value; a null map sets nothing. */
    public static void setFields(Object target, @Nullable Map<Field, Object> values) {
        if (values == null)
            return;
        for (Map.Entry<Field, Object> e : values.entrySet()) {
            try {
                Field f = e.getKey();
                // Map keys are Field objects taken as given, so they may belong to any class in
                // the target's hierarchy.
                f.setAccessible(true);
                f.set(target, e.getValue());
            } catch (IllegalAccessException ex) {
                // An IllegalAccessException becomes unchecked and stops the loop, leaving the
                // fields set so far already changed.
                throw new IllegalStateException(ex);
            }
        }
    }

    /** The fields of the type and its superclasses that carry the annotation. */
    public static Collection<Field> getFieldsWithAnnotation(Class<?> type, Class<? extends Annotation> annotationType) {
        List<Field> out = new ArrayList<>();
        // Stops before Object, and lists a subclass's fields ahead of its superclasses' fields.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.isAnnotationPresent(annotationType)) {
                    f.setAccessible(true);
                    out.add(f);
                }
        return out;
    }
}
