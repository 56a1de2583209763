/*
 * Guice scope backed by a stack of ScopedValues frames, each a map from binding Key to instance.
 * enter pushes a fresh frame, push reinstates a frame taken earlier from current, exit pops the
 * innermost one, and reset leaves exactly one empty frame. Providers returned by scope look only
 * in the innermost frame and create and cache an instance there on first use; with no frame open
 * they throw OutOfScopeException.
 */
package com.cylavel.common.system;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;
import com.google.inject.Scopes;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class RequestScope implements Scope {
    public static class ScopedValues {
        private final Map<Key<?>, Object> values = new HashMap<>();
    }

    private final Deque<ScopedValues> scopes = new LinkedList<>();

    public ScopedValues current() {
        // Null when no frame is open.
        return scopes.peekLast();
    }

    public void enter() {
        scopes.addLast(new ScopedValues());
    }

    public void push(ScopedValues scopedValues) {
        scopes.addLast(scopedValues);
    }

    public void reset() {
        clear();
        enter();
    }

    public void clear() {
        scopes.clear();
    }

    public void exit() {
        // Does nothing on an empty stack.
        scopes.pollLast();
    }

    public boolean isActive() {
        return !scopes.isEmpty();
    }

    public boolean contains(Object value) {
        ScopedValues scoped = current();
        // Only the innermost frame is searched, and values are compared with equals.
        return scoped != null && scoped.values.containsValue(value);
    }

    @Override
    public <T> Provider<T> scope(final Key<T> key, Provider<T> unscoped) {
        return new Provider<T>() {
            @Override
            public T get() {
                ScopedValues scoped = current();
                if (scoped == null) {
                    throw new OutOfScopeException("Cannot access " + key + " outside of a scoping block");
                }

                Object value = scoped.values.get(key);
                // The containsKey check lets a cached null count as present, so an unscoped
                // provider that returned null is not called again in this frame; an instance
                // cached in an outer frame is not seen here.
                if (value == null && !scoped.values.containsKey(key)) {
                    value = unscoped.get();

                    // don't remember proxies; these exist only to serve circular dependencies
                    if (!Scopes.isCircularProxy(value)) {
                        scoped.values.put(key, value);
                    }
                }
                //noinspection unchecked
                return (T) value;
            }
        };
    }

    public ScopedValues getScopedValues() {
        return current();
    }

    public boolean isInScope(Object value) {
        return contains(value);
    }
}
