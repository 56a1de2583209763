/*
 * One instance is registered with the application. Each lifecycle call is forwarded, in
 * registration order, to every ActivityCallbacks added through the static list. Started, resumed,
 * paused and stopped go to the listeners' methods with a 2 suffix.
 */
package com.mitetia.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mitetia.sdk.common.events.ActivityCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with the application; hands each activity lifecycle call to the SDK parts that
 * registered for them.
 */
public class ForeSeeLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so all instances share it. Copy-on-write lets a listener register while a dispatch
     * is running, and the newcomer is first called on the next event. Nothing removes entries, and
     * adding the same listener twice delivers each event to it twice.
     */
    private static final List<ActivityCallbacks> callbacks = new CopyOnWriteArrayList<>();

    public static void registerActivityLifecycleCallbacks(ActivityCallbacks activityCallbacks) {
        callbacks.add(activityCallbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityCallbacks c : callbacks) c.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityCallbacks c : callbacks) c.onActivityStarted2(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityCallbacks c : callbacks) c.onActivityResumed2(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityCallbacks c : callbacks) c.onActivityPaused2(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityCallbacks c : callbacks) c.onActivityStopped2(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityCallbacks c : callbacks) c.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityCallbacks c : callbacks) c.onActivityDestroyed(activity);
    }
}
