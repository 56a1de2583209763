/*
 * Republishes the activity-finishing runnable from Runnables, so both names refer to one instance.
 */
package com.cylavel.common.android;

/** Shared UI actions. */
public final class UiActions {
    private UiActions() {
    }

    /** Finishes the current activity. */
    public static final Runnable finishRunnable = Runnables.finishRunnable;
}
