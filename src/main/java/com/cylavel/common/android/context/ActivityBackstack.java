/*
 * Tracks each activity of the process as an ActivityRecord through the callbacks in
 * LIFECYCLE_CALLBACKS. onActivityCreated creates a record, or reuses the one saved with the
 * activity's state. Start and stop calls pin and unpin the record. The active records, sorted by
 * their sequence, form the stack that the top-of-stack queries read. Starting a full-window
 * activity marks the records below it as not resumed, and the listeners are told whenever a record
 * turns from not resumed to resumed. clearTopFromIntent hides the records that a CLEAR_TOP intent
 * is about to finish. Records and activities sit in weak-keyed maps.
 */
package com.cylavel.common.android.context;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.BundleCompat;

import com.cylavel.common.lang.Functions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import lombok.val;

public class ActivityBackstack {
  /**
   * Key under which onActivitySaveInstanceState stores the record, wrapped in an ObjectBinder;
   * onActivityCreated reads it back.
   */
  private static final String RECORD_KEY = "com.cylavel.common.ActivityBackstack#ACTIVITY_RECORD_KEY";
  public static final Application.ActivityLifecycleCallbacks LIFECYCLE_CALLBACKS = new LifecycleTracker();
  /**
   * Set with weak keys: a record drops out once nothing else holds a strong reference to it.
   */
  private static final Collection<ActivityRecord> records = Collections.newSetFromMap(new WeakHashMap<>());
  /**
   * Weak keys, so this map does not keep a destroyed activity alive.
   */
  private static final Map<Activity, ActivityRecord> recordByActivity = new WeakHashMap<>();
  /**
   * Held strongly; each listener receives the activity when its record turns resumed in
   * onActivityStarted.
   */
  private static final Collection<Functions.Consumer2<? super Activity>> listeners = new ArrayList<>();

  private ActivityBackstack() {
  }


//--------------------------------------------------------------------------------------------------
  public static ActivityRecord getRecord(Activity activity) {
    // Null for an activity that onActivityCreated has not seen.
    val record = recordByActivity.get(activity);
    return record;
  }

//--------------------------------------------------------------------------------------------------
  public static List<ActivityRecord> getActiveRecords() {
    // Only records whose isActive is true take part in the stack.
    List<ActivityRecord> activeRecords = new ArrayList<>(records.size());
    for (ActivityRecord record : records) {
      if (record.isActive()) {
        activeRecords.add(record);
      }
    }
    // Sorting by sequence puts the oldest record at index 0 and the newest last, and the
    // top-of-stack lookups depend on that order.
    Collections.sort(activeRecords, BY_CREATION_TIME);

    return activeRecords;
  }

//--------------------------------------------------------------------------------------------------
  /**
   * @return The top record on stack excluding floating popups
   */
  public static ActivityRecord getTopRecord() {
    List<ActivityRecord> records = getActiveRecords();
    // Walks from newest to oldest and skips floating records. Null when there are no active
    // records or every one is floating; example: [A, B, dialog C] returns B.
    for (int i = records.size() - 1; i >= 0; i--) {
      if (!records.get(i).isFloating2()) {
        return records.get(i);
      }
    }
    return null;
  }

  /**
   * Compares the classes against the active records from index 0, the oldest, in order. Example:
   * classes (A, B) against stack [A, B, C] gives true, and against [B, A] gives false. More
   * classes than records gives false, and no classes gives true.
   */
  @SafeVarargs
  public static boolean isTopActivities(Class<? extends Activity>... classes) {
    List<ActivityRecord> records = getActiveRecords();
    if (records.size() < classes.length) {
      return false;
    }

    for (int i = 0; i < classes.length; i++) {
      if (classes[i] != records.get(i).activityClass) {
        return false;
      }
    }

    return true;
  }

//--------------------------------------------------------------------------------------------------
  public static void clearTopFromIntent(Intent intent) {
    // Only CLEAR_TOP intents with an explicit component hide anything. Without SINGLE_TOP the
    // target instance itself is hidden as well; with SINGLE_TOP only the records above it are
    // hidden.
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
      ComponentName component = intent.getComponent();
      if (component != null) {
        markFinishing(component.getClassName(), (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0);
      }
    }
  }

  public static void addListener(Functions.Consumer2<? super Activity> listener) {
    listeners.add(listener);
  }

//--------------------------------------------------------------------------------------------------
  private static void markFinishing(String className, boolean hideTarget) {
    // Searches from the newest record for the last one of className and does nothing if none is
    // found. Example: on stack [A, B, C, D] with B, i is 1; hideTarget hides B, C and D, otherwise
    // i becomes 2 and only C and D are hidden.
    List<ActivityRecord> records = getActiveRecords();

    int i = records.size() - 1;
    while (i >= 0) {
      if (records.get(i).activityClass.getName().equals(className)) {
        break;
      }
      i--;
    }
    if (i < 0) {
      return;
    }

    if (!hideTarget) {
      i++;
    }

    for (; i < records.size(); i++) {
      records.get(i).hidden = true;
    }
  }

  /**
   * Orders records by their sequence field, ascending.
   */
  private static final Comparator<ActivityRecord> BY_CREATION_TIME = new Comparator<ActivityRecord>() {
    @Override
    public int compare(ActivityRecord o1, ActivityRecord o2) {
      return compareRecords(o1, o2);
    }

    public int compareRecords(ActivityRecord o1, ActivityRecord o2) {
      return com.google.common.primitives.Longs.compare(o1.sequence, o2.sequence);
    }
  };

  private static class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * A record restored from saved state is the same object, so it keeps its sequence and the
     * recreated activity returns to its old stack position. Without saved state, or when the key
     * is missing, a new record is made.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      ActivityRecord record = null;
      if (savedInstanceState != null) {
        IBinder s = BundleCompat.getBinder(savedInstanceState, RECORD_KEY);
        if (s instanceof ObjectBinder) {
          record = (ActivityRecord)((ObjectBinder)s).getValue();
        }
      }
      if (record == null) {
        record = new ActivityRecord(activity.getClass());
      }
      records.add(record);
      recordByActivity.put(activity, record);
      record.setActivity(activity);
    }

//--------------------------------------------------------------------------------------------------
    @Override
    public void onActivityStarted(final Activity activity) {
      val r = getRecord(activity);
      r.pin();

//      Mark all records below as paused, but only for non-floating windows.
      if (!r.getActivity().getWindow().isFloating()) {
        List<ActivityRecord> records = getActiveRecords();
        // indexOf is -1 when r is not active, so the loop then does nothing.
        int n = records.indexOf(r);
        for (int i = 0; i < n; i++) {
          ActivityRecord lowerRecord = records.get(i);
          lowerRecord.resumed = false;
          FragmentRecords.onActivityPaused(lowerRecord);
        }
      }

      boolean oldResumed = r.resumed;
      r.resumed = true;

      if (!oldResumed) {
        // Iterates a copy, so a listener may register another listener without a
        // ConcurrentModificationException.
        Collection<Functions.Consumer2<? super Activity>> copy = new ArrayList<>(listeners);
        for (Functions.Consumer2<? super Activity> l : copy) {
          l.accept(activity);
        }
      }
    }

//--------------------------------------------------------------------------------------------------
    @Override
    public void onActivityStopped(Activity activity) {
      getRecord(activity).unpin();
    }

//--------------------------------------------------------------------------------------------------
    @Override
    public void onActivityPaused(Activity activity) {
    }

//--------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResumed(Activity activity) {
    }

//--------------------------------------------------------------------------------------------------
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      // Stores the record object itself, so the recreated activity in onActivityCreated reuses it.
      BundleCompat.putBinder(outState, RECORD_KEY, new ObjectBinder(getRecord(activity)));
    }

//--------------------------------------------------------------------------------------------------
    @Override
    public void onActivityDestroyed(Activity activity) {
      val r = getRecord(activity);
      // Destroy does not remove the record from either map; snapshot is called on it, and the weak
      // maps drop the activity once it is collected.
      r.snapshot();
    }
  }
}
