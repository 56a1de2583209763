/*
 * Base for feature-recording modules: each subclass sets itself up in initialize and writes values
 * into the FeatureSet given at construction through typed helpers. Modules built with the same
 * FeatureSet write into the same recorder.
 */
package com.mitetia.sdk.common.analytics;

import android.app.Application;

import com.mitetia.sdk.common.payload.FeatureSet;
import com.mitetia.sdk.common.configuration.IConfiguration;

/**
 * Base for modules that record their features into a {@link FeatureSet}.
 */
public abstract class BaseModule {

    protected FeatureSet recorder;

    public BaseModule(FeatureSet recorder) {
        this.recorder = recorder;
    }

    /**
     * Initialize module
     *
     * @param application Application context
     */
    public abstract void initialize(Application application, IConfiguration configuration);

    /**
     * The three helpers differ only in value type; each passes key and value straight to
     * recorder.setFeature.
     */
    protected void recordBoolean(FeatureSet.FeatureKey key, Boolean value) {
        recorder.setFeature(key, value);
    }
    protected void recordInteger(FeatureSet.FeatureKey key, Integer value) {
        recorder.setFeature(key, value);
    }
    protected void recordString(FeatureSet.FeatureKey key, String value) {
        recorder.setFeature(key, value);
    }
}
