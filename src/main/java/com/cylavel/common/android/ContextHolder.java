package com.cylavel.common.android;

import android.content.Context;

/** The application context of AppContextHolder and the current activity's context. */
public final class ContextHolder extends AppContextHolder {
    ContextHolder() {
    }

    /** The current activity, or the application context when there is none. */
    public Context getActivityContext() {
        return ResourceUtils.getContext();
    }
}
