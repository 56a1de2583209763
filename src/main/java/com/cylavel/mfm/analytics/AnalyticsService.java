package com.cylavel.mfm.analytics;

import javax.annotation.Nullable;

/** Provides hooks to access Adobe analytics when needed. */
public interface AnalyticsService {

	/**
	 * Tracks specified timing meta event.
	 */
	void trackTiming(String name, String category, String action, int mills);

	/**
	 * Tracks a meta event.
	 * @param event Meta event.
	 */
	void trackMetaEvent(AnalyticsMetaEvent event);

	/**
	 * Tracks the outcome of a specified state.
	 * @param state     The state that is being tracked.
	 * @param success   Successful or not.
	 * @param guid      Guid used when the session provides none.
	 */
	void trackStateOutcome(String state, boolean success, @Nullable String guid);

	/** @return guid value */
	String getGuid();

	/**
	 * @return {@code true} when analytics is enabled.
	 */
	boolean isEnabled();
}
