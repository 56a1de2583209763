/*
 * Injectable singleton configuration that supplies the deposit feature's loader, title, accept and
 * cancel string resources to the shared agreement UI.
 */
package com.cylavel.mfm.rdc;

import com.cylavel.mfm.feature_agreement.AgreementUiConfig;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RdcAgreementViewData extends AgreementUiConfig {
    @Inject
    public RdcAgreementViewData() {
        super(R.string.rdcLoader, R.string.rdcTitleAgreement, R.string.rdcLabelAccept, R.string.rdcLabelCancel);
    }
}
