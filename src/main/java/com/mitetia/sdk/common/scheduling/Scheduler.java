package com.mitetia.sdk.common.scheduling;

import android.content.Context;

import com.mitetia.sdk.common.persistence.EventStore;

public interface Scheduler {
	/**
	 * Schedules payload for sending.
	 *
	 * Implementers should load the payload from {@link EventStore} and begin transmission.
	 *
	 * @return true if a previously scheduled send was still pending when this one was scheduled.
	 */
	boolean scheduleSend(Context context, EventStore store);
}
// End Scheduler.java
