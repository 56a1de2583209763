/*
 * Records acceptance of a feature agreement whose status is kept server-side. The feature name is
 * the operation's input, and the user settings service is given ACCEPTED. The shared
 * AgreementManager cache moves through WRITE_IN_PROGRESS to ACCEPTED, or to ERROR in the error
 * hook. FeatureAgreementViewActivity polls that cache to show a spinner, show an error dialog or
 * close.
 */
package com.cylavel.mfm.feature_agreement;

import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.mfm.user_settings.UserSettingsService;
import com.cylavel.mfm.user_settings.json.FeatureAgreementStatus;

import javax.inject.Inject;

public class AgreementWriteHandler extends UnaryOperation {

    @Inject
    private UserSettingsService userSettings;

    @Inject
    private AgreementManager agreementManager;

    @Override
    protected void doExecute(Object input, ResultFuture future) {
        doWrite((String) input, future);
    }

    @Override
    protected void onError(Object input) {
        markError((String) input);
    }

    @Override
    protected void onFinish(Object input) {
        markAccepted((String) input);
    }

    @Override
    protected void doWork(Object input) {
        persistAccepted((String) input);
    }

    protected void doWrite(String feature, ResultFuture future) {
        agreementManager.setStatus(feature, AgreementStatus.WRITE_IN_PROGRESS);
    }

    /**
     * The only step that persists the choice outside memory.
     */
    protected void persistAccepted(String feature) {
        userSettings.setFeatureAgreementStatus(feature, FeatureAgreementStatus.ACCEPTED);
    }

    protected void markAccepted(String feature) {
        agreementManager.setStatus(feature, AgreementStatus.ACCEPTED);
    }

    protected void markError(String feature) {
        agreementManager.setStatus(feature, AgreementStatus.ERROR);
    }
}
