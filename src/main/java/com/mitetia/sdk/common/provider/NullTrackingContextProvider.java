package com.mitetia.sdk.common.provider;

/**
 * Default TrackingContextProvider, which is always disabled.
 */
public class NullTrackingContextProvider implements TrackingContextProvider {
    /**
     * Fallback that TrackingServiceLocator returns when no context provider is registered.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
