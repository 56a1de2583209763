package com.cylavel.mfm.auth;

import com.cylavel.common.system.RequestScope;

import javax.inject.Inject;
import javax.inject.Provider;

public class AgreementUpdater extends RequestScope {

    @Inject
    private Provider<AuthSessionState> sessionStateProvider;
    @Inject
    private Provider<AgreementStatusProvider> agreementStatusProvider;

    /**
     * Resets this request scope before the new status is stored.
     */
    public void setAgreementStatus(AgreementStatus agreementStatus) {
        reset();
        sessionStateProvider.get().agreementStatus = agreementStatus;
    }

    /**
     * Stores the current agreement status in the session state, keeping the scope, so an
     * agreement accepted during sign-in is what later requests send.
     */
    public void checkAgreements() {
        sessionStateProvider.get().agreementStatus = agreementStatusProvider.get().getAgreementStatus();
    }
}
