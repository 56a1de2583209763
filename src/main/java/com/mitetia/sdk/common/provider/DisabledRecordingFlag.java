package com.mitetia.sdk.common.provider;

/**
 * Default RecordingFlag, which is always disabled.
 */
public class DisabledRecordingFlag implements RecordingFlag {
    /**
     * Fallback that TrackingServiceLocator returns when no RecordingFlag is registered.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
