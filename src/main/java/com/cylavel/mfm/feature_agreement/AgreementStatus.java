package com.cylavel.mfm.feature_agreement;

/**
 * Status of a feature agreement as kept by AgreementManager per feature.
 */
public enum AgreementStatus {
    /**
     * Initial state while the feature settings still need an additional request.
     */
    OBTAINING_INITIAL_VALUE,
    /**
     * No agreement applies to the feature.
     */
    NOT_SUPPORTED,
    ACCEPTED,
    NOT_ACCEPTED,
    ERROR,

    //-----------------------------------------------
    // in-between states for async operations
    READ_AFTER_ERROR_IN_PROGRESS,
    WRITE_IN_PROGRESS
}
