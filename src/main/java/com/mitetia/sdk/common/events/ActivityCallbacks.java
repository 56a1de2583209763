/*
 * Contract for receiving seven activity lifecycle callbacks; the create and save-state callbacks
 * also receive the activity's Bundle.
 */
package com.mitetia.sdk.common.events;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityCallbacks {
    public void onActivityStarted2(Activity activity);

    public void onActivityCreated(Activity activity, Bundle savedInstanceState);

    public void onActivityStopped2(Activity activity);

    public void onActivitySaveInstanceState(Activity activity, Bundle outState);

    public void onActivityResumed2(Activity activity);

    public void onActivityPaused2(Activity activity);

    public void onActivityDestroyed(Activity activity);
}
