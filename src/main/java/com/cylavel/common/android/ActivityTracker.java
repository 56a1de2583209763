/*
 * Tracks which activities are started and, shortly after starting, counted as resumed. It does
 * this through lifecycle callbacks that register() installs on the injected Application, so
 * register() must run after injection and before the other methods report anything. Starting an
 * activity adds it to the started set and schedules its move into the resumed set. Stopping it, or
 * pausing it while it finishes, goes through onActivityGone, which drops it from both sets. When
 * the started set empties, the idle callbacks run 2000 ms later unless another activity started in
 * between.
 */
package com.cylavel.common.android;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.cylavel.common.lang.LangUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityTracker {

    private static final int IDLE_DELAY_MS = 2000;

    @Inject
    private Application application;

    /**
     * Membership here gates the delayed move into resumedActivities: an activity that stopped
     * before the delay ran is never marked resumed.
     */
    private final Collection<Activity> startedActivities = new HashSet<Activity>();
    private final Collection<Activity> resumedActivities = new LinkedHashSet<Activity>();

    private final Collection<Runnable> idleCallbacks = new ArrayList<>();

    /**
     * Only ever increases; onActivityGone compares a snapshot of it to tell whether any start
     * happened during the idle delay.
     */
    private int startedCount;
    private long lastChangeTime;

    @Inject
    private ActivityTracker(){
    }

    public void register(){
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        lastChangeTime = SystemClock.elapsedRealtime();
    }

    public boolean hasResumed(){
        return !resumedActivities.isEmpty();
    }

    /**
     * Matches subclasses too, since isInstance is used; returns false when nothing is resumed.
     */
    public boolean isAnyOf(Iterable<Class<? extends Activity>> classes) {
        for (Activity activity : resumedActivities)
            for (Class<?> cls : classes)
                if (cls.isInstance(activity))
                        return true;
        return false;
    }

    public void addIdleCallback(Runnable callback) {
        // Callbacks are kept for every later idle period; the class has no method that removes
        // them.
        idleCallbacks.add(callback);
    }

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    private class ActivityLifecycleListener extends ActivityLifecycleAdapter {
        @Override
        public void onActivityStarted(final Activity activity) {
            startedActivities.add(activity);
            AndroidUtils.postWithDefaultDelay(new Runnable() {
                @Override
                public void run() {
                    if (startedActivities.contains(activity))
                        resumedActivities.add(activity);
                }
            });
            startedCount++;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // A finishing activity is treated as gone at pause, so the idle timer starts earlier;
            // the later stop then returns early in onActivityGone because the activity is no
            // longer in the started set.
            if (activity.isFinishing())
                onActivityGone(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            onActivityGone(activity);
        }
    }

    public void checkStopped() {
        // Iterates a copy because onActivityGone removes from startedActivities.
        for (Activity activity : new ArrayList<Activity>(startedActivities))
            onActivityGone(activity);
    }

    private void onActivityGone(Activity activity) {
        if (!startedActivities.contains(activity))
            return;

        // lastChangeTime moves only when an activity that had reached the resumed set leaves.
        if (resumedActivities.remove(activity))
            lastChangeTime = SystemClock.elapsedRealtime();
        startedActivities.remove(activity);

        if (!startedActivities.isEmpty())
            return;

        // Example: startedCount is 3 when the last activity stops; if another activity starts
        // within 2000 ms the count becomes 4, the check fails and the callbacks are skipped.
        final int snapshot = startedCount;
        AndroidUtils.postDelayedWrapped(new Runnable() {
            @Override
            public void run() {
                if (startedCount == snapshot) {
                    LangUtils.runAll(idleCallbacks);
                }
            }
        }, IDLE_DELAY_MS);
    }

}
