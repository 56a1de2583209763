package com.cylavel.mfm.analytics;

import javax.annotation.Nonnull;

/**
 * Lets a resource-specific hook adjust an event and return the result.
 */
public interface MetaEventModifier {
	/** Applies any modifier related logic. */
	@Nonnull
	AnalyticsMetaEvent applyModifier(int resId, AnalyticsMetaEvent event);
}
