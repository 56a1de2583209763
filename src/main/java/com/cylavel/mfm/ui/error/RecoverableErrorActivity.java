/*
 * Shows a failure that the user can retry. The title is taken directly from the subtitle extra,
 * and the inherited `title` is shown as the message. The edit-and-retry button is relabelled "Try
 * again"; tapping it closes the step with RESULT_OK so that whoever launched it can run the step
 * again. Back-to-accounts and back navigation both run the injected runner. The step reports
 * FAILED.
 */
package com.cylavel.mfm.ui.error;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * The recoverable error step. Displays error message with a "Try again" button, which finishes with
 * {@code RESULT_OK}, and a "Back to Accounts" button
 */
public class RecoverableErrorActivity extends StatusActivity {

    /**
     * Shared by the back-to-accounts button and navigateBack.
     */
    @Inject
    private AccountsDeepLinkRunner retryAction;

    @InjectView(R.id.failureMessageContainer)
    private View failureContainer;
    @InjectView(R.id.failureMessageTextView)
    private TextView failureMessage;
    @InjectView(R.id.failureMessageDivider)
    private View failureDivider;

    public RecoverableErrorActivity() {
        super(null, new MfmActivity.Options().setAppBarVisible(true), null, R.layout.failure_message_view);
    }

    @Override
    protected void setUpContent() {
        // Unlike the non-recoverable step, no status title is formatted here; the subtitle extra
        // is the whole title.
        setTitle(getExtra(EXTRA_SUBTITLE));
        AndroidUtils.setVisible(anotherTransactionButton, false);
        AndroidUtils.setVisible(failureDivider, false);
        AndroidUtils.setVisible(failureContainer, true);

        failureMessage.setText(title);
        // The existing edit-and-retry button is reused with a new label rather than adding a
        // separate retry button.
        editAndRetryButton.setText(R.string.bpTryAgainButton);
        AndroidUtils.setVisible(editAndRetryButton, true);
        // The method reference defers the finish until the user actually taps.
        ViewListeners.setOnClickListener(editAndRetryButton, this::finishForRetry);

        AndroidUtils.setVisible(backToAccountsButton, true);
        ViewListeners.setOnClickListener(backToAccountsButton, retryAction);
    }

    private void finishForRetry() {
        // RESULT_OK is the only signal that the user chose to retry; leaving by back or
        // back-to-accounts goes through the runner instead.
        finishWithResult(RESULT_OK);
    }

    @Override
    protected void navigateBack() {
        // Back leaves the flow through the runner, so it does not produce the retry result.
        retryAction.run();
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        return TransactionStatus.FAILED;
    }

}
