/*
 * Defines the production value set as one static map. This class installs it in its constructor,
 * and the Dev and Qa environments assign it as their own too, so all three read the same map
 * object and a change to it shows in every environment.
 */
package com.mitetia.sdk.common.environment;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is for production environment settings.
*/
class ProdEnvironment extends BaseEnvironment {
    /**
     * Filled by an anonymous HashMap subclass's instance initializer. Each value must be an
     * instance of its key's declared class, or the cast in getItem throws. Hence 200000L is a long
     * literal that boxes to Long, and 10f a float that boxes to Float.
     */
    static Map<BaseEnvironment.EnvironmentKey, Object> prodValues = new HashMap<EnvironmentKey, Object>() {
        {
            put(EnvironmentKey.FORESEE_SDK_VERSION, "5.3.3");
            put(EnvironmentKey.FORESEE_SDK_ENV, "PROD");
            put(EnvironmentKey.FORESEE_SDK_IS_RELEASE_BUILD, true);
            put(EnvironmentKey.FORESEE_EVENT_LOGGING_URL, "https://analytics.vendor.example/ingest/events");
            put(EnvironmentKey.FORESEE_DB_OVERFLOW_LIMIT, 200000L);
            put(EnvironmentKey.FORESEE_SHOULD_ENABLE_GZIP, true);
            put(EnvironmentKey.FORESEE_SDK_CXMEASURE_CONTACT_SERVICE, "https://s.vendor.example");
            put(EnvironmentKey.FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE, "https://cx.vendor.example/");
            put(EnvironmentKey.FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE_MODERN, "https://cxsurvey.vendor.example/");
            put(EnvironmentKey.FORESEE_SDK_REPLAY_SERVICE_PROTOCOL, defaultProtocol);
            put(EnvironmentKey.FORESEE_SDK_REPLAY_BASE_URL, "record.vendor.example");
            put(EnvironmentKey.FORESEE_SDK_REPLAY_JSON_VERSION, defaultJsonVersion);
            put(EnvironmentKey.FORESEE_SDK_REPLAY_STORAGE_LIMIT, defaultStorageLimit);
            put(EnvironmentKey.FORESEE_SDK_REPLAY_FREE_SPACE_LIMIT, 10f);
            put(EnvironmentKey.FORESEE_SDK_REPLAY_EVENT_CONTENT_TYPE, defaultContentType);
            put(EnvironmentKey.FORESEE_SDK_FEEDBACK_SERVICE_URL_BASE, "https://services-edge.vendor.example/feedback/");
            put(EnvironmentKey.FORESEE_SDK_FEEDBACK_SURVEY_URL_BASE, "https://survey.vendor.example/f/");
        }
    };

    ProdEnvironment() {
        values = prodValues;
    }

    @Override
    public Environment.EnvTypes getEnvironmentType() {
        return Environment.EnvTypes.Prod;
    }
}
