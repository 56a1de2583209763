/*
 * A static stack of fragments, filled by ResourceUtils.enterFragmentScope and emptied by
 * exitFragmentScope. It is kept apart from ResourceUtils' activity stack.
 */
package com.cylavel.common.android;

import com.cylavel.common.android.context.ScopedFragment;

import java.util.Deque;
import java.util.LinkedList;

/**
 * The fragments whose scope is entered, innermost first; entered and exited in pairs on the main
 * thread.
 */
public final class FragmentTracker {
    private static final Deque<ScopedFragment> fragments = new LinkedList<>();

    private FragmentTracker() {
    }

    static void push(ScopedFragment fragment) {
        // A LinkedList accepts null, and a null fragment reads as no current fragment.
        fragments.push(fragment);
    }

    static void pop() {
        // A pop with nothing pushed is ignored, so an extra exit does not throw.
        if (!fragments.isEmpty())
            fragments.pop();
    }

    /** The fragment entered last, or null. */
    public static ScopedFragment getCurrentFragment() {
        // Null both when the stack is empty and when a null was pushed last.
        return fragments.peekFirst();
    }
}
