/*
 * Records that the user declined a feature agreement. The feature name arrives as the operation's
 * input, and the persisted setting is written as NOT_ACCEPTED through the user settings service.
 * The shared AgreementManager cache is moved through WRITE_IN_PROGRESS to NOT_ACCEPTED, or to
 * ERROR when the error hook runs, so screens polling that manager can see each stage.
 */
package com.cylavel.mfm.feature_agreement;

import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.mfm.user_settings.UserSettingsService;
import com.cylavel.mfm.user_settings.json.FeatureAgreementStatus;

import javax.inject.Inject;

public class AgreementDeclineHandler extends UnaryOperation {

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
        markDeclined((String) input);
    }

    @Override
    protected void doWork(Object input) {
        persistDeclined((String) input);
    }

    protected void doWrite(String feature, ResultFuture future) {
        agreementManager.setStatus(feature, AgreementStatus.WRITE_IN_PROGRESS);
    }

    /**
     * Only this step stores anything outside memory; the other hooks only change the in-memory
     * status cache.
     */
    protected void persistDeclined(String feature) {
        userSettings.setFeatureAgreementStatus(feature, FeatureAgreementStatus.NOT_ACCEPTED);
    }

    protected void markDeclined(String feature) {
        agreementManager.setStatus(feature, AgreementStatus.NOT_ACCEPTED);
    }

    protected void markError(String feature) {
        agreementManager.setStatus(feature, AgreementStatus.ERROR);
    }
}
