package com.mitetia.sdk.common.events;

import android.app.Activity;

/**
 * Covers only start, stop, resume and pause. Create, save-state and destroy are not part of this
 * interface.
 */
public interface ActivityObserver {
    /**
     * Called whenever an Activity's onActivityStarted callback fires.
     *
     * @param activity the started Activity
     */

    void onActivityStarted(Activity activity);
    /**
     * Called whenever an Activity's onActivityStopped callback fires.
     *
     * @param activity the stopped Activity
     */

    void onActivityStopped(Activity activity);
    /**
     * Called whenever an Activity's onActivityResumed callback fires.
     *
     * @param activity the resumed Activity
     */

    void onActivityResumed(Activity activity);
    /**
     * Called whenever an Activity's onActivityPaused callback fires.
     *
     * @param activity the paused Activity
     */

    void onActivityPaused(Activity activity);

}
