/*
 * Type for the tracking-context feature; only isEnabled is inherited.
 */
package com.mitetia.sdk.common.provider;

public interface TrackingContextProvider extends FeatureFlag{
}
