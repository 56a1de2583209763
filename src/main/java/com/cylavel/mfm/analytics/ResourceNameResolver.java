package com.cylavel.mfm.analytics;

import javax.annotation.Nonnull;

/** Resolves resource names from resource ids. */
public interface ResourceNameResolver {
	/** Provide the resource name given the ID. */
	@Nonnull
	String getResourceName(int rid);
}
