/*
 * Derives the agreement status from the resource flag and the stored agreement hash.
 */
package com.cylavel.mfm.app_agreement;

import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.auth.AgreementStatus;
import com.cylavel.mfm.auth.AgreementStatusProvider;
import com.cylavel.mfm.auth.UserScoped;

import javax.inject.Inject;

@UserScoped
public class AppAgreementStatusProvider implements AgreementStatusProvider {
    @Inject
    private AgreementContent agreementData;
    @Inject
    private MemberAccountSettings userProfile;

    @Inject
    private AppAgreementStatusProvider() {
    }

    /**
     * DISABLED when ResourceConstants.hasAgreement is false. Otherwise the status is ACCEPTED only
     * if the stored hash equals the current content hash, so a null or outdated stored hash gives
     * NOT_ACCEPTED.
     */
    @Override
    public AgreementStatus getAgreementStatus() {
        return ResourceConstants.hasAgreement ?
                agreementData.content.equals(userProfile.agreementHash) ?
                        AgreementStatus.ACCEPTED :
                        AgreementStatus.NOT_ACCEPTED :
                AgreementStatus.DISABLED;
    }
}
