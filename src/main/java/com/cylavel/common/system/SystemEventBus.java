/*
 * Per-thread event bus that keeps a stack of nested events. getInstance lazily creates one bus for
 * each thread through a ThreadLocal, so listeners hear only events posted on their own thread.
 * post pushes an event and passes it, with the listeners, to LangUtils.acceptAll; pop removes the
 * newest event and passes on the one now on top, or null when none remain. For example, post(A),
 * post(B), pop(), pop() hands over A, B, A, then null.
 */
package com.cylavel.common.system;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Consumer2;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class SystemEventBus {
    private static final ThreadLocal<SystemEventBus> CURRENT = new ThreadLocal<>();

    /**
     * Insertion-ordered set: adding the same listener twice keeps one entry.
     */
    private final Collection<Consumer2<Object>> listeners = new LinkedHashSet<>();
    private final LinkedList<Object> stack = new LinkedList<>();

    private SystemEventBus() {}

    public void addListener(Consumer2<Object> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer2<Object> listener) {
        listeners.remove(listener);
    }

    public void post(Object event) {
        stack.addFirst(event);
        LangUtils.acceptAll(listeners, event);
    }

    public void pop() {
        // removeFirst throws NoSuchElementException when nothing is on the stack, so each pop
        // needs an earlier post.
        stack.removeFirst();
        LangUtils.acceptAll(listeners, stack.isEmpty() ? null : stack.getFirst());
    }

    public static SystemEventBus getInstance() {
        SystemEventBus current = CURRENT.get();
        if (current == null) {
            current = new SystemEventBus();
            CURRENT.set(current);
        }
        return current;
    }

    public static void postEvent(Object event) {
        getInstance().post(event);
    }

    public static void popEvent() {
        getInstance().pop();
    }

    // Service status and cancel targets go on the current thread's bus as nested events.

    public static void pushStatus(Object status) { postEvent(status); }
    public static void popStatus() { popEvent(); }
    public static void beginStatus(Object status) { postEvent(status); }
    public static void endStatus() { popEvent(); }
    public static void enterCancelScope(Object cancelTarget) { postEvent(cancelTarget); }
    public static void exitCancelScope() { popEvent(); }
}
