/*
 * Spinner screen that starts the asynchronous status fetch for the session passed in. The
 * cancel-step extra is copied to the fetcher's restarted flag before the fetch starts. Back asks
 * to cancel, with the dialog bound to the session's result future.
 */
package com.cylavel.mfm.layered_security;

import android.widget.ProgressBar;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.Extra;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Determines the current layered security status of the user.
 */
public class ObtainAuthorizationStatusActivity extends LeaveAwareLsActivity {
    static final String CANCEL_STEP_EXTRA =
            "com.cylavel.mfm.layered_security.LsManager#EXTRA_CANCEL_CURRENT_STEP";

    @Inject
    private LsNavigator statusFetcher;

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;

    @Extra(CANCEL_STEP_EXTRA)
    private boolean cancelCurrentStep;

    public ObtainAuthorizationStatusActivity() {
        super(UiRegionRegistry.loginRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(
                R.layout.obtain_authorization_status_activity);
        // Only the first creation fetches, so a recreated activity does not start a second
        // request.
        if (isFirstCreate()) {
            statusFetcher.restarted = this.cancelCurrentStep;
            statusFetcher.executeAsync(session);
        }
    }

    @Override
    protected void navigateBack() {
        new AuthorizationCancelDialog(session.resultFuture, ResourceUtils.getString(R.string.lsConfirmVerificationCancel)).show();
    }
}
