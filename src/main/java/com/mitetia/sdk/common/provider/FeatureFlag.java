package com.mitetia.sdk.common.provider;

/**
 * Common base for the tracking, recording and context provider flags.
 */
public interface FeatureFlag {
    /**
     * @return true if this feature is enabled
     */
    boolean isEnabled();
}
