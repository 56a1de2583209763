/*
 * Shows a feature's bundled agreement page and records the user's answer. The texts, the title
 * and, optionally, the region come from the AgreementInfo extra. Each data refresh polls
 * AgreementManager to show a loading state during a write, to show an error dialog once per failed
 * write, and to finish on ACCEPTED. Acceptance is stored locally as a hash plus a direct cache
 * update when the feature settings carry no server-side status; otherwise it goes through an
 * AgreementWriteHandler.
 */
package com.cylavel.mfm.feature_agreement;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AbstractAgreementActivity;
import com.cylavel.mfm.ErrorDialogShower;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UserAgreements;
import com.cylavel.mfm.deep_linking.DeepLinkTarget;
import com.cylavel.mfm.ui.MfmActivity;
import org.apache.commons.lang3.ObjectUtils;

import javax.inject.Inject;
import javax.inject.Provider;
import com.cylavel.ofxclmobile.R;

public class FeatureAgreementViewActivity extends AbstractAgreementActivity {
    @Inject private EltenixManager eltenixManager;
    @Inject private AgreementManager agreementManager;
    @Inject private UserAgreements userAgreements;
    @RecordManaged
    private AgreementInfo agreementInfo;
    @Inject
    private Provider<AgreementWriteHandler> writeHandlerProvider;
    @Inject private ErrorDialogShower errorDialogShower;
    @Inject private FeatureSettingsRegistry2 featureSettingsRegistry;

    @RecordManaged
    private AgreementWriteHandler writeHandler;
    /**
     * Keeps the ERROR dialog from reappearing on every refresh; it is cleared before each new
     * write.
     */
    @RecordManaged
    private boolean errorDialogShown;

    public FeatureAgreementViewActivity() {
        super(AgreementManager.VIEW_REGION, new MfmActivity.Options().setAppBarVisible(true), R.string.titleAgreement, 0);
    }

    @Override
    public UiRegion getRegionCompat() {
        return agreementInfo.deepLinkTarget != null ? agreementInfo.deepLinkTarget.getRegion() : getRegion();
    }

    @Override
    protected void updateVisibility() {
        if (isFirstCreate()) {
            agreementInfo = (AgreementInfo) getDefaultExtra();
            writeHandler = writeHandlerProvider.get();

            // A region from the config replaces the VIEW_REGION passed to the constructor.
            if(agreementInfo.uiConfig.uiRegion!=null) {
                setRegion(agreementInfo.uiConfig.uiRegion);
            }
        }

        super.updateVisibility();

        setTitle(getString(agreementInfo.uiConfig.titleCode, getAgreementName(agreementInfo)));
        acceptButton.setText(ResourceUtils.getString(agreementInfo.uiConfig.acceptButtonTextCode));
        declineButton.setText(ResourceUtils.getString(agreementInfo.uiConfig.declineButtonTextCode));
    }

    static String getAgreementName(AgreementInfo agreementInfo) {
        // Only a web-app target with app info yields a name other than the feature. firstNonNull
        // prefers the display name, then the app name, then the feature; for example, a null
        // display name and the name "Pay" give "Pay".
        if(agreementInfo.deepLinkTarget != null && agreementInfo.deepLinkTarget.getTargetType() == DeepLinkTarget.TargetType.WEB_APP
                && agreementInfo.deepLinkTarget.getWebAppInfo()!=null) {
            return ObjectUtils.firstNonNull(
                    agreementInfo.deepLinkTarget.getWebAppInfo().displayName,
                    agreementInfo.deepLinkTarget.getWebAppInfo().name,
                    agreementInfo.feature);
        } else {
            return agreementInfo.feature;
        }
    }

    @Override
    protected void onRefreshData() {
        AgreementStatus status = agreementManager.getStatusByFeature(agreementInfo.feature);

        setLoading(status == AgreementStatus.WRITE_IN_PROGRESS, null);

        if(status == AgreementStatus.ERROR && !errorDialogShown) {
            errorDialogShown = true;
            errorDialogShower.showErrorDialog(writeHandler.getLastError(), null);
        }

        if(status == AgreementStatus.ACCEPTED) {
            if(agreementInfo.deepLinkTarget == null) {
                // Without a deep link the outcome goes back to the caller as RESULT_OK; with one,
                // the link is followed instead.
                setResult(RESULT_OK);
            }
            else {
                deepLinkHelper.handleTarget(agreementInfo.deepLinkTarget);
            }

            finish();
        }
    }

    @Override
    protected void onDeclined() {
        // Declining only closes the screen and leaves the cached status as it is.
        finish();
    }

    @Override
    protected void onAccepted() {
        if(featureSettingsRegistry.getFeatureSettings(agreementInfo.feature).agreementStatus == null) {
            // features without a server-side agreement status store the acceptance locally
            String agreementHash = systemService.getDirectory(getAgreementPath());

            userAgreements.setAgreementHash(agreementInfo.feature, agreementHash);

            eltenixManager.refresh();

            // The cache is set directly because a status already cached for the feature would
            // otherwise be returned instead of being recomputed from the new hash.
            agreementManager.setStatus(agreementInfo.feature, AgreementStatus.ACCEPTED);

            ActivityContext.scheduleFlush();
        }
        else {
            // Reset so that an error from this new write is shown again.
            errorDialogShown=false;
            writeHandler.executeAsync(agreementInfo.feature);
        }
    }

    @Override
    protected String getAgreementUrl() {
        return "file://" + systemService.resolveFile(getAgreementPath()).getAbsolutePath();
    }

    private String getAgreementPath() {
        return agreementInfo.feature.toLowerCase() + "/agreement/agreement.html";
    }
}
