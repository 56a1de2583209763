/*
 * Tracks per-activity state and the tasks waiting on it. Every context sits in a weak set, and
 * those with an attached activity also sit in a strong set. Tasks wait in three queues: one per
 * context until an activity is attached, one per context until a foreground activity is set, and
 * one global queue run on whichever suitable activity is found. Attaching adds the context to the
 * active set, sets up listeners, schedules the shared flush, then runs the context's waiting tasks
 * and drains the global queue. The flush, posted to the main handler, runs setupContent on active
 * activities and onScopeReady on resumed fragments.
 */
package com.cylavel.common.android.context;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Key;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ActivityContext {
    /**
     * Holds every ActivityContext - whether the activity is active or not.
     */
    static final Collection<ActivityContext> contexts = CollectionUtils2.newWeakHashSet();
    /**
     * Only holds contexts with an attached activity.
     */
    private static final Collection<ActivityContext> activeContexts = new HashSet<>();
    /**
     * Filled by runWhenReady and emptied only by drainGlobalTasks, so tasks wait here for as long
     * as no attached activity that is not finishing exists.
     */
    private static final Collection<Runnable> pendingGlobalTasks = new LinkedList<>();
    /**
     * ScopedFragment adds itself on resume and removes itself on pause, so this holds the
     * fragments that are currently resumed; isInForeground and flushTask read it.
     */
    static final Collection<ScopedFragment> fragments = CollectionUtils2.newWeakHashSet();

    /**
     * Keeps scheduleFlush from posting flushTask again while one pass is already pending.
     */
    private static boolean flushScheduled;
    private static final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before the work so that a scheduleFlush triggered from setupContent or
            // onScopeReady posts a new pass instead of being dropped.
            flushScheduled = false;

            for(EnhancedActivity activity : getActiveActivities())
                if(!activity.isFinishing())
                    activity.setupContent();

            // make a copy in case the collection is modified
            for(ScopedFragment fragment : new ArrayList<>(fragments)) {
                // A resumed fragment gets onScopeReady only if its activity exists, has an active
                // record and is not finishing.
                EnhancedActivity activity = fragment.getEnhancedActivity();
                if(activity != null
                    && activity.isRecordActive()
                    && !activity.isFinishing()
                )
                    fragment.onScopeReady();
            }
        }
    };

    /**
     * Read back by getTimestamp, getStartTime and getSequence alike; it is not assigned in this
     * class.
     */
    long timestamp;

    ActivityRecord record;
    /**
     * activity is the one attached through setActivity and decides membership in activeContexts;
     * currentActivity is tracked separately through setCurrentActivity and detachActivity and only
     * feeds getIntent.
     */
    private EnhancedActivity activity, currentActivity;
    /**
     * Captured at detach so getIntent still answers while no activity is current.
     */
    private Intent savedIntent;
    private EnhancedActivity foregroundActivity;
    Intent intent;
    Bundle savedState;
    Map<Field, Object> injectedFields;
    Map<Object, Object> extras;
    private boolean finished;
    /**
     * Both queues keep their tasks until a flush runs them and then clear them.
     */
    private final Collection<Runnable>
            activityTasks = new LinkedList<>(),
            foregroundTasks = new LinkedList<>();

    /**
     * Cache for ActivityScope keyed by Guice key; a stored null counts as a cached value.
     */
    final Map<Key<?>, Object> scopedObjects = new HashMap<>();

    public Intent getIntent() {
        return currentActivity == null ? savedIntent : currentActivity.getIntent();
    }

    void setCurrentActivity(EnhancedActivity a) { currentActivity = a; }
    /**
     * Requires a current activity, since its intent is read before the reference is dropped.
     */
    void detachActivity() {
        savedIntent = currentActivity.getIntent();
        currentActivity = null;
    }

    /**
     * Idempotent through finished. Both activities are detached first, so queued foreground tasks
     * can no longer run. After this, runWhenAttached and setActivity do nothing and addCallback
     * runs its callback at once. Destroy callbacks run exactly once and are then cleared.
     */
    public void destroy() {
        if(finished) return;
        setActivity(null);
        setForegroundActivity(null);
        contexts.remove(this);
        finished = true;
        LangUtils.runAll(destroyCallbacks);
        destroyCallbacks.clear();
    }

    public static void destroyAll() {
        // make a copy to handle concurrent modification
        for(ActivityContext context : new ArrayList<>(contexts))
            context.destroy();
    }

    /**
     * Returns a new list of attached, non-finishing activities in HashSet order, so the order is
     * unspecified.
     */
    @Nonnull public static Collection<EnhancedActivity> getActiveActivities() {
        Collection<EnhancedActivity> activities = new ArrayList<>(activeContexts.size());
        for(ActivityContext context : activeContexts)
            if(!context.activity.isFinishing())
                activities.add(context.activity);
        return activities;
    }

    /**
     * Two passes: first a context whose foreground activity has an active record and is not
     * finishing, then any attached activity that is not finishing, else null. When several
     * contexts qualify, the one chosen depends on HashSet order.
     */
    private static EnhancedActivity findForegroundActivity() {
        for(ActivityContext context : activeContexts) {
            EnhancedActivity activity = context.foregroundActivity;
            if(activity != null && activity.isRecordActive() && !activity.isFinishing())
                return activity;
        }
        for(ActivityContext context : activeContexts)
            if(!context.activity.isFinishing())
                return context.activity;
        return null;
    }

    /** Runs the task on an attached activity, preferring an active foreground activity.
     * If there is no such foreground activity, any attached activity that is not finishing is used.
     */
    public static void runWhenReady(@Nullable final Runnable task) {
        // Off the main thread the call re-posts itself, so the static queues are only touched on
        // the main thread.
        if(!AndroidUtils.isMainThread()) {
            AndroidUtils.postToMainThread(new Runnable() {
                @Override
                public void run() { runWhenReady(task); }
            });
        } else {
            // add to the pool and then try to drain it
            pendingGlobalTasks.add(task);
            drainGlobalTasks();
        }
    }

    private static void drainGlobalTasks() {
        // Each pass runs a snapshot and removes only those tasks; tasks added while the snapshot
        // runs stay queued and are picked up by the next pass. The loop stops once no activity is
        // found.
        while(!pendingGlobalTasks.isEmpty()) {
            EnhancedActivity activity = findForegroundActivity();
            if(activity == null) break;
            // copy the tasks because the "runner" may request new tasks which could cause conflict
            ArrayList<Runnable> tasks = new ArrayList<>(pendingGlobalTasks);
            ResourceUtils.runTasks(activity, tasks);
            pendingGlobalTasks.removeAll(tasks);
        }
    }

    /**
     * Runs {@code task} once an activity that is not finishing is attached to this context.
     *
     * @param task the task to execute
     */
    public void runWhenAttached(@Nullable final Runnable task) {
        if(!AndroidUtils.isMainThread()) {
            AndroidUtils.postToMainThread(new Runnable() {
                @Override
                public void run() { runWhenAttached(task); }
            });
        } else {
            // After destroy, tasks are dropped without running.
            if(finished) return;
            activityTasks.add(task);
            flushActivityTasks();
        }
    }

    /**
     * Does nothing once finished or when the same activity is passed again. The null check on the
     * incoming value lets detaching call runGuarded safely, because null == null already returned.
     * The context joins activeContexts before the flushes, so drainGlobalTasks can pick this
     * activity.
     */
    void setActivity(EnhancedActivity activity) {
        if(finished) return;
        if(this.activity == activity) return;

        if(activity == null) {
            this.activity.runGuarded();
            this.activity = null;
            activeContexts.remove(this);
        } else {
            if(this.activity != null)
                this.activity.runGuarded();
            this.activity = activity;
            activeContexts.add(this);
            this.activity.setupListeners();
            scheduleFlush();
            flushActivityTasks();
            drainGlobalTasks();
        }
    }

    private void flushActivityTasks() {
        // While there is no activity or it is finishing, tasks stay queued until the next attach.
        if(activity == null || activity.isFinishing()) return;
        ResourceUtils.runTasks(this.activity, activityTasks);
        activityTasks.clear();
    }

    /**
     * Unlike runWhenAttached, this has no main-thread hop and no finished check; it runs at once
     * if a foreground activity is set.
     */
    public void runWhenForeground(Runnable task) {
        foregroundTasks.add(task);
        flushForegroundTasks();
    }

    /**
     * Passing null only clears the field, so later tasks wait for the next non-null foreground
     * activity.
     */
    void setForegroundActivity(EnhancedActivity activity) {
        this.foregroundActivity = activity;
        flushForegroundTasks();
    }

    private void flushForegroundTasks() {
        if(foregroundActivity == null) return;
        ResourceUtils.runTasks(foregroundActivity, foregroundTasks);
        foregroundTasks.clear();
    }

    /**
     * Coalesces any number of calls into one flushTask run per main-loop pass.
     */
    public static void scheduleFlush() {
        if(flushScheduled) return;
        flushScheduled = true;
        AndroidUtils.mainHandler.post(flushTask);
    }

    EnhancedActivity getActivity() { return activity; }
    public long getTimestamp() { return timestamp; }
    public ActivityRecord getRecord() { return record; }

    private final Collection<Runnable> destroyCallbacks = new LinkedList<>();

    public void post(Runnable task) { runWhenAttached(task); }
    public void enqueue(Runnable task) { runWhenAttached(task); }

    /** Runs the callback when this context is destroyed. */
    public void addCallback(Runnable callback) {
        if (finished) callback.run();
        else destroyCallbacks.add(callback);
    }

    /**
     * getStartTime and getSequence return the same timestamp field as getTimestamp.
     */
    public long getStartTime() { return timestamp; }
    /** The context's start on the elapsed-realtime clock, comparable to UnaryOperation.getLoadSequence. */
    public long getSequence() { return timestamp; }
}
