/*
 * Shows the final failure step of a transaction. It sets the title from the subtitle extra and a
 * status string built for the origin region, and shows the inherited `title` as the failure
 * message. It hides the other-transaction and edit-and-retry buttons. The back-to-accounts button
 * and the back navigation both run the same injected runner, so both exits lead to the same place.
 * The step always reports FAILED.
 */
package com.cylavel.mfm.ui.error;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * The non-recoverable error step. Displays error message and "Back to Accounts" button
 */

public class NonRecoverableErrorActivity extends StatusActivity {

    /**
     * Used twice: as the click action of the back-to-accounts button and in navigateBack.
     */
    @Inject
    private AccountsDeepLinkRunner retryAction;

    @InjectView(R.id.failureMessageContainer)
    private View failureContainer;
    @InjectView(R.id.failureMessageTextView)
    private TextView failureMessage;
    @InjectView(R.id.failureMessageDivider)
    private View failureDivider;

    public NonRecoverableErrorActivity() {
        // Supplies the shared failure_message_view layout with the app bar shown; the other
        // arguments are left null.
        super(null, new MfmActivity.Options().setAppBarVisible(true), null, R.layout.failure_message_view);
    }

    @Override
    protected void setUpContent() {
        // The second argument fills the origin region's "status" format with the status title.
        updateTitle(
                getExtra(EXTRA_SUBTITLE),
                MfmApp.formatString(getExtra(EXTRA_ORIGIN_REGION), "status", getStatusTitle()));

        AndroidUtils.setVisible(failureContainer, true);
        // The divider stays hidden because only one message block is shown.
        AndroidUtils.setVisible(failureDivider, false);
        failureMessage.setText(title);
        AndroidUtils.setVisible(anotherTransactionButton, false);
        AndroidUtils.setVisible(editAndRetryButton, false);
        AndroidUtils.setVisible(backToAccountsButton, true);
        ViewListeners.setOnClickListener(backToAccountsButton, retryAction);
    }

    @Override
    protected void navigateBack() {
        // Back goes to the accounts screen through the runner instead of returning to the previous
        // step.
        retryAction.run();
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        return TransactionStatus.FAILED;
    }

}
