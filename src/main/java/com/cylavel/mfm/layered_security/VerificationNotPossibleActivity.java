/*
 * Failure screen shown when the user cannot be verified. It sets the title, shows a message
 * containing the support phone, and hides the retry button. A call button appears only where
 * dialing is supported. The submit button and back navigation both finish with
 * FAILURE_REQUEST_CODE, and the screen reports a FAILED transaction status.
 */
package com.cylavel.mfm.layered_security;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class VerificationNotPossibleActivity extends StatusActivity {
    /**
     * Passed to finishWithResult on both exit paths.
     */
    static final int FAILURE_REQUEST_CODE = 1009202;

    @InjectView(R.id.failureMessageContainer)
    private View failureMessageContainer;

    @InjectView(R.id.failureMessageTextView)
    private TextView failureMessageView;

    @InjectView(R.id.failureMessageDivider)
    private View failureMessageDivider;

    @InjectView(R.id.callNowLSButton)
    private View callNowButton;

    @InjectView(R.id.submitButton)
    private View submitButton;

    public VerificationNotPossibleActivity() {
        super(
                UiRegionRegistry.verificationNotPossibleRegion,
                new MfmActivity.Options().setAppBarVisible(true),
                null,
                R.layout.failure_message_view);
    }

    @Override
    protected void setUpContent() {
        // Sets a visible title and an accessibility title that includes the status title.
        updateTitle(
                ResourceUtils.getString(R.string.lsFailedTitle),
                MfmApp
                        .getString(R.string.lsFailedTitleAccessibility, "status", getStatusTitle())
        );
        AndroidUtils.setVisible(failureMessageContainer, true);

        failureMessageView.setText(MfmApp.getString(R.string.lsUserVerificationFailed,
                "support_phone", MfmApp.getSupportPhone()));

        AccessibilityHelper.linkify(failureMessageView);
        AndroidUtils.setVisible(failureMessageDivider, false);

        // The call button is both shown and wired only when DIAL_SUPPORTED is true; otherwise it
        // stays hidden with no listener.
        AndroidUtils.setVisible(callNowButton, DebugFlags.DIAL_SUPPORTED);
        // The inherited retry button is hidden because this screen offers no retry.
        AndroidUtils.setVisible(editAndRetryButton, false);
        AndroidUtils.setVisible(submitButton, true);

        if (DebugFlags.DIAL_SUPPORTED) {
            // ACTION_DIAL opens the dialer with the support number filled in, leaving the user to
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MfmApp.getSupportPhone()));
            ViewListeners.setOnClickListener(callNowButton, () -> handleRegionIntent(intent));
        }

        ViewListeners.setOnClickListener(submitButton, this::finishWithFailure);
    }

    private void handleRegionIntent(Intent intent) {
        startActivity(intent);
    }

    private void finishWithFailure() {
        finishWithResult(FAILURE_REQUEST_CODE);
    }

    @Override
    protected void navigateBack() {
        finishWithResult(FAILURE_REQUEST_CODE);
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        return TransactionStatus.FAILED;
    }
}
