/*
 * Supplies the current agreement status, which AgreementUpdater.checkAgreements copies into
 * AuthSessionState.
 */
package com.cylavel.mfm.auth;

public interface AgreementStatusProvider {
    AgreementStatus getAgreementStatus();
}
