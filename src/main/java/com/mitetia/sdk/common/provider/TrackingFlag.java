package com.mitetia.sdk.common.provider;

/**
 * Flag for tracking.
 */
public interface TrackingFlag extends FeatureFlag {

}
