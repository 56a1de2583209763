/*
 * Each getter asks the registry on every call, so a provider registered later is picked up at the
 * next lookup.
 */
package com.mitetia.sdk.common.provider;

/**
 * Returns the providers registered in ProviderRegistry, or disabled defaults when none is set.
 */
public class TrackingServiceLocator {

    /**
     * Shared defaults whose isEnabled always returns false, so callers never receive null.
     */
    private static TrackingContextProvider defaultTrackingContextProvider = new NullTrackingContextProvider();
    private static RecordingFlag defaultRecordingFlag = new DisabledRecordingFlag();
    private static TrackingFlag defaultTrackingFlag = new DisabledTrackingFlag();


    public static RecordingFlag getRecordingFlag() {
        RecordingFlag recordingFlag= ProviderRegistry.getInstance().getRecordingFlag();
        // Setting a provider back to null in the registry makes this return the disabled default
        // again.
        return recordingFlag != null ? recordingFlag : defaultRecordingFlag;
    }


    public static TrackingFlag getTrackingFlag() {
        TrackingFlag trackingFlag = ProviderRegistry.getInstance().getTrackingFlag();
        return trackingFlag != null ? trackingFlag : defaultTrackingFlag;
    }

    public static TrackingContextProvider getTrackingContextServiceProvider() {
        TrackingContextProvider trackingContextProvider= ProviderRegistry.getInstance().getTrackingContextServiceProvider() ;
        return trackingContextProvider != null ? trackingContextProvider : defaultTrackingContextProvider;
    }
}
