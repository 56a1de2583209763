/*
 * Keeps each ScopedFragment's FragmentRecord alive across fragment recreation. On a first
 * creation, a new record is tied to the activity's ActivityRecord. On recreation, the same record
 * object comes back from the saved Bundle through an ObjectBinder, and the @RecordManaged field
 * values saved with it are written back into the new fragment. A weak set of live records lets
 * activity pauses clear the resumed flags, and registered callbacks run on resume.
 */
package com.cylavel.common.android.context;

import android.os.Bundle;

import com.cylavel.common.lang.ReflectionUtils;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.system.RecordManaged;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

public class FragmentRecords {
	private static final String RECORD_KEY = "com.cylavel.common.FragmentRecordSet#FRAGMENT_RECORD_KEY";

	private static final Collection<Consumer2<? super ScopedFragment>>
		createCallbacks = new ArrayList<>(),
		resumeCallbacks = new ArrayList<>();
	/**
	 * Weak keys let records be collected once nothing else references them; allRecords is a
	 * read-only view of this same set.
	 */
	private static final Collection<FragmentRecord> liveRecords = Collections.newSetFromMap(new WeakHashMap<FragmentRecord, Boolean>());
	public static final Collection<FragmentRecord> allRecords = Collections.unmodifiableCollection(liveRecords);

	private FragmentRecords() { }

	public static void addCreateCallback(Consumer2<? super ScopedFragment> action) { createCallbacks.add(action); }
	public static void addResumeCallback(Consumer2<? super ScopedFragment> action) { resumeCallbacks.add(action); }

	static void onFragmentCreate(ScopedFragment fragment, Bundle savedInstanceState) {
		FragmentRecord state;
		// A saved state must carry the binder written by onFragmentSaveState, because the binder
		// holds a direct object reference.
		if(savedInstanceState == null) {
			// new record
			state = new FragmentRecord(ActivityBackstack.getRecord(fragment.getActivity()));
		} else {
			// restore old record
			state = (FragmentRecord) ((ObjectBinder) androidx.core.app.BundleCompat.getBinder(savedInstanceState, RECORD_KEY)).value;
		}
		state.fragment = fragment;
		fragment.record = state;
		liveRecords.add(state);
		// Writes back the field values saved at onSaveInstanceState, then drops the map so the
		// record no longer holds them.
		ReflectionUtils.setFields(fragment, state.injectedFields);
		state.injectedFields = null;
	}

	static void onFragmentSaveState(ScopedFragment fragment, Bundle outState) {
		// Captures the current @RecordManaged field values into the record before the record
		// itself is placed in the bundle.
		fragment.record.injectedFields = EnhancedActivity.getAnnotatedFieldValues(fragment, RecordManaged.class);
		androidx.core.app.BundleCompat.putBinder(outState, RECORD_KEY, new ObjectBinder(fragment.record));
	}

	static void onFragmentDestroy(ScopedFragment fragment) {
		fragment.record.fragment = null;
	}

	static void onFragmentResume(ScopedFragment fragment) {
		FragmentRecord record = fragment.record;
		// Read before onActivityPaused clears every record of the same activity, this one
		// included. Resume callbacks therefore run only when this record was not already resumed.
		// For example, a second onResume without a pause skips them.
		boolean doCallbacks = !record.resumed;
		onActivityPaused(record.activityRecord);
		record.resumed = true;
		if(doCallbacks)
			for(Consumer2<? super ScopedFragment> c : new ArrayList<>(resumeCallbacks))
				c.accept(fragment);
		for(Consumer2<? super ScopedFragment> c : new ArrayList<>(createCallbacks))
			c.accept(fragment);
	}

	/**
	 * Clears the resumed flag of every live fragment record that belongs to the given activity record.
	 * @param record the activity record
	 */
	static void onActivityPaused(ActivityRecord record) {
		for(FragmentRecord o : liveRecords)
			if(o.activityRecord == record)
				o.resumed = false;
	}
}
