package com.cylavel.mfm.auth;

/**
 * Terms and conditions agreements.
 */
public enum AgreementStatus {
    /**
     * The agreement check is turned off, so no acceptance is asked for.
     */
    DISABLED,
    NOT_ACCEPTED,
    ACCEPTED
}
