/*
 * A RoboFragment base that runs its lifecycle callbacks inside the ResourceUtils activity scope,
 * plus the fragment scope during creation, so scoped objects resolve. Between resume and pause the
 * fragment sits in ActivityContext.fragments, and while it is there each flush pass calls
 * onScopeReady. FragmentRecords links the fragment to a record that survives recreation and
 * carries the @RecordManaged pause time.
 */
package com.cylavel.common.android.context;

import android.os.Bundle;
import android.os.SystemClock;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.RecordManaged;

import roboguice.fragment.RoboFragment;

public abstract class ScopedFragment extends RoboFragment {
	FragmentRecord record;

	/**
	 * elapsedRealtime in milliseconds at the last pause; null until the first pause, and carried
	 * over recreation through the record.
	 */
	@RecordManaged private Long pausedAt;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Scopes are entered outer then inner and exited in reverse; the record is attached before
		// super.onCreate runs.
		ResourceUtils.enterActivityScope(getEnhancedActivity()); // activity scope
		ResourceUtils.enterFragmentScope(this); // fragment scope
		FragmentRecords.onFragmentCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		ResourceUtils.exitFragmentScope();
		ResourceUtils.exitActivityScope();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after super, so the record goes into the same bundle the framework fills.
		FragmentRecords.onFragmentSaveState(this, outState);
	}

	/** Marked as final so subclasses use onScopedStart(), which runs inside the activity scope.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		ResourceUtils.enterActivityScope(getEnhancedActivity());
		try {
			onScopedStart();
		} finally {
			ResourceUtils.exitActivityScope();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ResourceUtils.enterActivityScope(getEnhancedActivity());
		try {
			// Added before the flush is scheduled, so the next flush pass sees this fragment and
			// calls onScopeReady.
			ActivityContext.fragments.add(this);
			FragmentRecords.onFragmentResume(this);
			ActivityContext.scheduleFlush();
		} finally {
			ResourceUtils.exitActivityScope();
		}
	}

	@Override
	public void onPause() {
		ResourceUtils.enterActivityScope(getEnhancedActivity());
		try {
			// Removed before super.onPause, so later flushes skip this fragment.
			ActivityContext.fragments.remove(this);
			pausedAt = SystemClock.elapsedRealtime();
			ActivityContext.scheduleFlush();
			super.onPause();
		} finally {
			ResourceUtils.exitActivityScope();
		}
	}

	@Override
	public void onStop() {
		ResourceUtils.enterActivityScope(getEnhancedActivity());
		try {
			// onScopedStop runs before super.onStop, mirroring onStart, where onScopedStart runs
			// after super.
			onScopedStop();
			super.onStop();
		} finally {
			ResourceUtils.exitActivityScope();
		}
	}

	protected void onScopedStart() { }
	protected void onScopedStop() { }

	@Override
	public void onDestroy() {
		// Only clears the record's fragment reference; the record itself can still come back from
		// a saved bundle.
		FragmentRecords.onFragmentDestroy(this);
		super.onDestroy();
	}

	public Long getPausedAt() { return pausedAt; }

	/**
	 * Called by each flush pass while the fragment is resumed and its activity is active, so it
	 * may run many times.
	 */
	protected abstract void onScopeReady();
	protected EnhancedActivity getEnhancedActivity() { return (EnhancedActivity) getActivity(); }

	/**
	 * Requires an attached activity with an active record and membership in the resumed set.
	 */
	public final boolean isInForeground() {
		EnhancedActivity activity = getEnhancedActivity();
		return activity != null && activity.isRecordActive() && ActivityContext.fragments.contains(this);
	}

	public FragmentRecord getRecord() { return record; }

	public FragmentRecord getFragmentRecord() { return record; }

	/** Resumed, as the activity context counts its fragments. */
	public boolean isFragmentActive() { return ActivityContext.fragments.contains(this); }
}
