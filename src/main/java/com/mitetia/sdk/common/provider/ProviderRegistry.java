/*
 * Holds the three application-supplied providers in one lazily created singleton. Setters are
 * public, so outside code can register or replace a provider at any time. Getters are
 * package-private, so reads go through TrackingServiceLocator, which substitutes a disabled
 * default for any field still null.
 */
package com.mitetia.sdk.common.provider;

/**
 * Singleton that stores the RecordingFlag, TrackingFlag and TrackingContextProvider
 * to be retrieved through the TrackingServiceLocator.
 */
public class ProviderRegistry {

    private static volatile ProviderRegistry instance;
    private static final Object mutex = new Object();
    private TrackingContextProvider trackingContextProvider;
    private RecordingFlag recordingFlag;
    private TrackingFlag trackingFlag;

    public static ProviderRegistry getInstance() {
        // Same double-checked lazy creation as Environment.instance: the volatile field is read
        // once on the fast path and rechecked under the lock.
        ProviderRegistry inst = instance;
        if (inst == null) {
            synchronized (mutex) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new ProviderRegistry();
                }
            }
        }
        return inst;
    }

    RecordingFlag getRecordingFlag() {
        return recordingFlag;
    }

    TrackingFlag getTrackingFlag() {
        return trackingFlag;
    }

    public void setTrackingFlag(final TrackingFlag trackingFlag) {
        this.trackingFlag = trackingFlag;
    }

    public void setRecordingFlag(final RecordingFlag recordingFlag) {
        this.recordingFlag = recordingFlag;
    }

    public void setTrackingContextProvider(final TrackingContextProvider trackingContextProvider) {
        this.trackingContextProvider = trackingContextProvider;
    }

    TrackingContextProvider getTrackingContextServiceProvider() {
        return trackingContextProvider;
    }
}
