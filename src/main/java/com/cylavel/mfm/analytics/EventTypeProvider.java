package com.cylavel.mfm.analytics;

import javax.annotation.Nonnull;

/** Provides an analytics event type. */
public interface EventTypeProvider {
	/** Event type. */
	@Nonnull
	EventType getEventType();
}
