/*
 * Holds a typed table of configuration values keyed by EnvironmentKey. Subclasses fill the table
 * by assigning a map in their constructors, and Environment reads it through getItem. Each key
 * carries the class its value must have, and getItem checks the requested class against it before
 * casting, so asking for the wrong type fails at the call instead of later.
 */
package com.mitetia.sdk.common.environment;

import java.util.HashMap;
import java.util.Map;

/**
 * The BaseEnvironment class holds the environment values used by the SDK.
 */
public abstract class BaseEnvironment {

    /**
     * Keys for environment values, each with the class type of its value.
     */
    public enum EnvironmentKey {
        FORESEE_SDK_VERSION(String.class),
        FORESEE_SDK_ENV(String.class),
        FORESEE_SDK_IS_RELEASE_BUILD(Boolean.class),
        FORESEE_EVENT_LOGGING_URL(String.class),
        FORESEE_DB_OVERFLOW_LIMIT(Long.class),
        FORESEE_SHOULD_ENABLE_GZIP(Boolean.class),
        FORESEE_SDK_CXMEASURE_CONTACT_SERVICE(String.class),
        FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE(String.class),
        FORESEE_SDK_CXMEASURE_SURVEY_URL_BASE_MODERN(String.class),
        FORESEE_SDK_REPLAY_SERVICE_PROTOCOL(String.class),
        FORESEE_SDK_REPLAY_BASE_URL(String.class),
        FORESEE_SDK_REPLAY_JSON_VERSION(Integer.class),
        FORESEE_SDK_REPLAY_STORAGE_LIMIT(Float.class),
        FORESEE_SDK_REPLAY_FREE_SPACE_LIMIT(Float.class),
        FORESEE_SDK_REPLAY_EVENT_CONTENT_TYPE(String.class),
        FORESEE_SDK_FEEDBACK_SERVICE_URL_BASE(String.class),
        FORESEE_SDK_FEEDBACK_SURVEY_URL_BASE(String.class);

        /**
         * Compared by identity in getItem, so a lookup must pass exactly this class, not a
         * superclass or a primitive class such as boolean.class.
         */
        private Class classType;

        EnvironmentKey(Class classType) {
            this.classType = classType;
        }

        public Class getClassType() {
            return classType;
        }
    }

    Map<EnvironmentKey, Object> values = new HashMap<>();

    static final String defaultProtocol = "https";
    static final String defaultContentType = "text/plain";
    static final Integer defaultJsonVersion = 1;
    static final Float defaultStorageLimit = 80f;

    <T> T getItem(EnvironmentKey key, Class<T> returnType) {
        // Example: asking for FORESEE_DB_OVERFLOW_LIMIT with Integer.class throws here, because
        // that key is declared as Long.
        if (key.getClassType() != returnType) {
            throw new IllegalArgumentException("Incorrect object class type.");
        }
        // A key with no entry yields null rather than an exception.
        return values.get(key) != null ? returnType.cast(values.get(key)) : null;
    }

    public abstract Environment.EnvTypes getEnvironmentType();

}
