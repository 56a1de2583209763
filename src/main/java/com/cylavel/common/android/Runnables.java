/*
 * Holds one shared Runnable that finishes whatever activity ResourceUtils reports as current, and
 * does nothing when there is none.
 */
package com.cylavel.common.android;

import android.app.Activity;

/** Shared runnables. */
public final class Runnables {
    private Runnables() {
    }

    /** Finishes the current activity. */
    public static final Runnable finishRunnable = () -> {
        Activity a = ResourceUtils.getCurrentActivity();
        if (a != null)
            a.finish();
    };
}
