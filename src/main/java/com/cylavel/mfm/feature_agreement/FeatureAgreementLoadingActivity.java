/*
 * Interim screen that waits until a feature's agreement status is known and then routes on it. It
 * polls AgreementManager on every data refresh. While the status is unresolved it shows a spinner;
 * on ERROR it shows an error panel whose OK button closes the screen and whose retry button reruns
 * an AgreementReadHandler. On NOT_SUPPORTED or ACCEPTED it follows the deep link and closes, and
 * on NOT_ACCEPTED it hands the same AgreementInfo to the agreement view screen.
 */
package com.cylavel.mfm.feature_agreement;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;

import javax.inject.Inject;
import javax.inject.Provider;
import com.cylavel.ofxclmobile.R;

public class FeatureAgreementLoadingActivity extends MfmActivity {

    @Inject
    private AgreementManager agreementManager;
    @Inject
    private Provider<AgreementReadHandler> readHandlerProvider;

    private ProgressBar progressBar;
    private View errorContainer;
    private Button okButton;
    private Button retryButton;

    @RecordManaged
    private AgreementReadHandler readHandler;

    @RecordManaged
    private AgreementInfo agreementInfo;

    public FeatureAgreementLoadingActivity() {
        super(AgreementManager.LOADING_REGION, new Options().setAppBarVisible(true));
    }

    @Override
    public UiRegion getRegionCompat() {
        // Uses the deep link's region when one is present, otherwise the screen's own loading
        // region.
        return agreementInfo.deepLinkTarget != null ? agreementInfo.deepLinkTarget.getRegion() : getRegion();
    }

    @Override
    protected void updateVisibility() {
        // The layout and views are set up on every call, while the extra and the read handler are
        // taken only on first creation.
        setContentView(R.layout.loading_activity);
        progressBar = findViewById(R.id.progressBar);
        errorContainer = findViewById(R.id.errorContainer);
        okButton = findViewById(R.id.errorScreenOkButton);
        retryButton = findViewById(R.id.errorScreenRetryButton);

        if (isFirstCreate()) {
            agreementInfo = (AgreementInfo) getDefaultExtra();

            readHandler = readHandlerProvider.get();

            // Only an earlier ERROR triggers a re-read here; other states are simply waited for.
            if (getAgreementStatus() == AgreementStatus.ERROR) {
                readHandler.executeAsync(agreementInfo.feature);
            }
        }

        setTitle(agreementInfo.uiConfig.loadingTextCode);
        progressBar.setContentDescription(ResourceUtils.getString(agreementInfo.uiConfig.loadingTextCode));
        ViewListeners.setOnClickListener(okButton, this::finish);
        ViewListeners.setOnClickListener(retryButton, this::retryRead);
    }

    private void retryRead() {
        readHandler.executeAsync(agreementInfo.feature);
    }

    @Override
    protected void onRefreshData() {
        AgreementStatus status = getAgreementStatus();

        AndroidUtils.setVisible(progressBar, status != AgreementStatus.ERROR);

        AndroidUtils.setVisible(errorContainer, status == AgreementStatus.ERROR);

        // NOT_SUPPORTED means no agreement is needed, so both it and ACCEPTED go straight on to
        // the target.
        if (status == AgreementStatus.NOT_SUPPORTED || status == AgreementStatus.ACCEPTED) {
            deepLinkHelper.handleTarget(agreementInfo.deepLinkTarget);
            finish();
        } else if (status == AgreementStatus.NOT_ACCEPTED) {
            // The agreement screen replaces this one; unresolved and in-progress states fall
            // through and keep the spinner shown.
            ActivityLauncher.create()
                    .withExtra(agreementInfo)
                    .launchForResultAndFinishTo(FeatureAgreementViewActivity.class);
        }
    }

    private AgreementStatus getAgreementStatus() {
        return agreementManager.getStatusByFeature(agreementInfo.feature);
    }
}
