package com.cylavel.common.android.context;

import com.google.common.base.Preconditions;
import com.google.inject.Key;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class FragmentRecord {
	ScopedFragment fragment;
	Map<Field, Object> injectedFields;
	/**
	 * Cleared for all fragments of an activity whenever any of them resumes, then set again for
	 * the resuming one.
	 */
	boolean resumed;

	/* A map of our objects that are @Scoped. The keys are of type Key<T> and the values are of type T. */
	final Map<Key<?>, Object> scopedObjects = new HashMap<>();

	/**
	 * Required; the constructor rejects null.
	 */
	@Nonnull final ActivityRecord activityRecord;

	FragmentRecord(ActivityRecord activityRecord) {
		this.activityRecord = Preconditions.checkNotNull(activityRecord);
	}

	public ScopedFragment getFragment() { return fragment; }
	public boolean isResumed() { return resumed; }
}
