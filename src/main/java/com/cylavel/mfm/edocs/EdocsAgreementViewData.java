/*
 * Supplies the eDocs agreement screen with its fixed UI setup: string resources for the loader,
 * title, accept and cancel labels, plus the eDocs agreement UI region, as one injected instance.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.feature_agreement.AgreementUiConfig;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EdocsAgreementViewData extends AgreementUiConfig {

    @Inject
    public EdocsAgreementViewData() {
        super(R.string.edocsLoader, R.string.edocsTitleAgreement, R.string.edocsLabelAccept,
                R.string.edocsLabelCancel, UiRegionRegistry.eDocsAgreementRegion);
    }

}
