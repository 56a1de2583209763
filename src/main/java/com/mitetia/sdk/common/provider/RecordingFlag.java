/*
 * Feature flag for recording; adds nothing beyond isEnabled.
 */
package com.mitetia.sdk.common.provider;

public interface RecordingFlag extends FeatureFlag {
}
