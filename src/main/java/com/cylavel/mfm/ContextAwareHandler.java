/*
 * Provides lifecycle hooks that schedule an activity-state flush on start and on stop, and call
 * release on a stop that isn't finishing.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.context.ActivityContext;

public class ContextAwareHandler {
    public void start() {
        ActivityContext.scheduleFlush();
    }

    public void stop(boolean finishing) {
        ActivityContext.scheduleFlush();
        if (!finishing)
            release();
    }

    public void release() {
    }
}
