/*
 * Constants that tag log lines, so messages from each area of the SDK can be filtered separately.
 */
package com.mitetia.sdk.common.constants;

/**
 * Tags of the SDK's log messages, one per area.
 */
public final class LogTags {
    public static final String SDK_COMMON = "FORESEE_SDK_COMMON";
    public static final String SDK_LIB = "FORESEE_SDK_LIB";
    public static final String CONFIG = "FORESEE_CONFIG";
    public static final String EVENTS = "FORESEE_EVENTS";
    public static final String PERSISTENCE = "FORESEE_PERSISTENCE";
    public static final String TRIGGER_CODE = "FORESEE_TRIGGER_CODE";
    public static final String CAPTURE = "FORESEE_CAPTURE";

    /**
     * The private constructor means the class only carries constants and is never created.
     */
    private LogTags() {
    }
}
