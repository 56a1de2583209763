/*
 * Holds per-activity state that outlives the Activity instance. While an activity is attached, the
 * getters read it live; after snapshot they return the values captured at that moment.
 */
package com.cylavel.common.android.context;

import android.app.Activity;
import android.content.Intent;

public class ActivityRecord {
    private static long nextId;

    public final Class<? extends Activity> activityClass;
    /**
     * Monotonically increasing id assigned on creation.
     */
    final long sequence;
    private Activity activity;
    private Intent lastIntent;
    private boolean lastFinishing;
    private boolean lastFloating;
    boolean hidden, resumed;
    private boolean pinned;

    ActivityRecord(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        // Pre-increment makes the first record's sequence 1.
        this.sequence = ++nextId;
    }

    public Activity getActivity() { return activity; }

    public Intent getIntent() { return activity == null ? lastIntent : activity.getIntent(); }

    public boolean isFinishing() { return activity == null ? lastFinishing : activity.isFinishing(); }
    /**
     * A record is active when it is neither finishing nor hidden; resumed plays no part.
     */
    public boolean isActive() { return !isFinishing() && !hidden; }
    public boolean isResumed() { return resumed; }
    public boolean isPinned() { return pinned; }

    public boolean isFloating2() { return activity == null ? lastFloating : activity.getWindow().isFloating(); }

    void setActivity(Activity activity) { this.activity = activity; }

    public void pin() { pinned = true; }
    public void unpin() { pinned = false; }

    /**
     * Must run while an activity is attached. isFloating2 is read before the reference is cleared,
     * so it records the live window value.
     */
    void snapshot() {
        lastIntent = activity.getIntent();
        lastFinishing = activity.isFinishing();
        lastFloating = isFloating2();
        activity = null;
    }

    /** This is the top record of the back stack. */
    public boolean isCurrent() { return ActivityBackstack.getTopRecord() == this; }
}
