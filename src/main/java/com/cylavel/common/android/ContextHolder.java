/*
 * Adds to AppContextHolder's statics one instance method that returns the current activity's
 * ActivityContext. ResourceUtils.getContextHolder makes a new instance on each call; the
 * package-private constructor keeps other packages from doing so.
 */
package com.cylavel.common.android;

import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.EnhancedActivity;

/** The application context of AppContextHolder and the current activity's context. */
public final class ContextHolder extends AppContextHolder {
    ContextHolder() {
    }

    /** The current activity's context, or null when there is no activity. */
    public ActivityContext getActivityContext() {
        EnhancedActivity activity = ResourceUtils.getCurrentActivity();
        return activity == null ? null : activity.getActivityContext();
    }
}
