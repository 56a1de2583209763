package com.mitetia.sdk.cxMeasure.tracker.services;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.List;

/**
 * Fetches MeasureConfigurationInternal objects.
 */
public interface ConfigurationFetcher {

    /**
     * Checks the availability of a Fetcher.
     *
     * @return true if a Fetcher is available, false otherwise.
     */
    boolean isAvailable();

    /**
     * Fetches the measure configurations.
     *
     * @param successAction A callback method to be invoked upon completion.
     * @param urls          The list of measure configurations.
     */
    Void fetchConfigurations(
            CompletionCallback<List<MeasureConfigurationInternal>> successAction,
            List<MeasureConfigurationInternal> urls);
}
