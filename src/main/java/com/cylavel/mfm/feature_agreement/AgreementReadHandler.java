/*
 * Re-reads a feature's stored agreement status after an earlier error. The feature name is the
 * input, and the cache is first set to READ_AFTER_ERROR_IN_PROGRESS. The value is fetched from the
 * user settings service into readStatus. It is then either mapped into AgreementManager or
 * replaced by ERROR through the error hook.
 */
package com.cylavel.mfm.feature_agreement;

import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.mfm.user_settings.UserSettingsService;
import com.cylavel.mfm.user_settings.json.FeatureAgreementStatus;

import javax.inject.Inject;

public class AgreementReadHandler extends UnaryOperation {

    @Inject
    private UserSettingsService userSettings;

    @Inject
    private AgreementManager agreementManager;

    /**
     * Carries the fetched value from loadStatus to applyStatus; if it is still null, toStatus
     * yields NOT_SUPPORTED.
     */
    private FeatureAgreementStatus readStatus;

    @Override
    protected void doExecute(Object input, ResultFuture future) {
        doRead((String) input, future);
    }

    @Override
    protected void onError(Object input) {
        markError((String) input);
    }

    @Override
    protected void onFinish(Object input) {
        applyStatus((String) input);
    }

    @Override
    protected void doWork(Object input) {
        loadStatus((String) input);
    }

    protected void doRead(String feature, ResultFuture future) {
        agreementManager.setStatus(feature, AgreementStatus.READ_AFTER_ERROR_IN_PROGRESS);
    }

    protected void loadStatus(String feature) {
        readStatus = userSettings.getFeatureAgreementStatus(feature);

        // A stored ERROR is raised as an exception rather than being passed on as a value that was
        // read.
        if (readStatus == FeatureAgreementStatus.ERROR) {
            throw new RuntimeException();
        }
    }

    protected void applyStatus(String feature) {
        agreementManager.setStatus(feature, AgreementManager.toStatus(readStatus));
    }

    protected void markError(String feature) {
        agreementManager.setStatus(feature, AgreementStatus.ERROR);
    }
}
