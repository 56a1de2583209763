/*
 * Shows the agreement from a local file and reports the user's choice to the authentication
 * service. Accepting starts the tracer and runs AcceptAgreementTask, which keeps the agreement
 * hash in the member settings when local status storage is enabled. Declining reports
 * NOT_ACCEPTED, then either shows a decline warning or restarts the app. Going back also restarts
 * the app.
 */
package com.cylavel.mfm.app_agreement;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.AbstractAgreementActivity;
import com.cylavel.mfm.AgreementDeclineWarningActivity;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.auth.AgreementStatus;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.login.AuthErrorTask;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class AppAgreementActivity extends AbstractAgreementActivity {
    @Inject
    private AuthSessionState authState;
    @Inject
    private AcceptAgreementTask agreementHandler;

    public AppAgreementActivity() {
        super(UiRegionRegistry.agreementRegion, R.string.titleAgreement);
    }

    @Override
    protected String getAgreementUrl() {
        return "file://" + systemService.resolveFile(AgreementContent.FILE_NAME).getAbsolutePath();
    }

    @Override
    protected void onAccepted() {
        tracer.start();
        agreementHandler.fetchDefault();
    }

    /**
     * The decline is reported by a newly created loader before navigating. With showDeclineMessage
     * set, the warning screen replaces this one; otherwise the app restarts.
     */
    @Override
    protected void onDeclined() {
        new DeclineAgreementTask().getOrLoad();
        if (authState.agreementSettings.showDeclineMessage) {
            ActivityLauncher.start(AgreementDeclineWarningActivity.class);
            finish();
        } else {
            RootActivity.restartApp();
        }
    }

    @Override
    protected void onRefreshData() {
        showLoading(new UnaryOperation[]{agreementHandler});
    }

    @Override
    protected void navigateBack() {
        RootActivity.restartApp();
    }

    /**
     * Cancels any acceptance request still pending in agreementHandler.
     */
    @Override
    protected void onReady() {
        agreementHandler.cancelAll();
    }

    @RecordScoped
    private static class AcceptAgreementTask extends AuthErrorTask {
        @Inject
        AgreementContent agreementData;
        @Inject
        MemberAccountSettings userProfile;
        @Inject
        private Tracer secureStore;

        AcceptAgreementTask() {}

        @Override
        protected AuthResponse fetchAuthResponse() {
            return authService.authenticateWithAgreement(AgreementStatus.ACCEPTED);
        }

        /**
         * The hash is set before the body runs. Storing null when storeStatusLocally is false
         * makes AppAgreementStatusProvider report NOT_ACCEPTED later, because content is non-null
         * and never equals null.
         */
        @Override
        protected void onStartBody() {
            userProfile.agreementHash = authSessionState.agreementSettings.storeStatusLocally ?
                    agreementData.content :
                    null;
            super.onStartBody();
        }

        /**
         * On cancel, the injected Tracer is cleared before the base cancel handling runs.
         */
        @Override
        protected void onCancelBody() {
            secureStore.clear();
            super.onCancelBody();
        }
    }

    private static class DeclineAgreementTask extends ResourceLoader {
        @Inject
        MwMultiStepAuthService authService;

        @Override
        protected void onLoadBody() {
            authService.authenticateWithAgreement(AgreementStatus.NOT_ACCEPTED);
        }
    }
}
