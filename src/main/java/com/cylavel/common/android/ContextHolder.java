package com.cylavel.common.android;

import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.EnhancedActivity;

/** The application context of AppContextHolder and the current activity's context. */
public final class ContextHolder extends AppContextHolder {
    ContextHolder() {
    }

    /** The current activity's context, or null when there is none. */
    public ActivityContext getActivityContext() {
        EnhancedActivity a = ResourceUtils.getCurrentActivity();
        return a != null ? a.getActivityContext() : null;
    }
}
