package com.cylavel.mfm.auth;

import com.cylavel.common.system.RequestScope;

import javax.inject.Inject;
import javax.inject.Provider;

public class AgreementUpdater extends RequestScope {

    @Inject
    private Provider<AuthSessionState> sessionStateProvider;

    /**
     * Resets this request scope before the new status is stored.
     */
    public void setAgreementStatus(AgreementStatus agreementStatus) {
        reset();
        sessionStateProvider.get().agreementStatus = agreementStatus;
    }
}
