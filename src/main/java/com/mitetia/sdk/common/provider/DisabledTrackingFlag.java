package com.mitetia.sdk.common.provider;

/**
 * Default TrackingFlag, which is always disabled.
 */
public class DisabledTrackingFlag implements TrackingFlag {
    /**
     * Fallback that TrackingServiceLocator returns when no TrackingFlag is registered.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
