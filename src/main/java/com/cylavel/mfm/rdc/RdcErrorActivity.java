/*
 * Failure screen for mobile deposit, built on StatusActivity with the failure message layout. It
 * always reports FAILED and shows the title as the failure message. It hides the
 * another-transaction button and shows back-to-accounts, which runs the injected accounts
 * deep-link action, as back navigation also does. When the notEligibleKey extra is true, a
 * try-again button finishes with retryCode so the caller can restart the attempt.
 */
package com.cylavel.mfm.rdc;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class RdcErrorActivity extends StatusActivity {

    /**
     * {@linkplain Boolean} {@code true} shows the try-again button
     */
    static final String notEligibleKey = LangUtils.newToken();

    static final int errorCode = 274;

    static final int retryCode = 1002201;

    @Inject
    private AccountsDeepLinkRunner dismissAction;

    public RdcErrorActivity() {
        super(UiRegionRegistry.rdcTabsDialogRegion, new MfmActivity.Options().setAppBarVisible(true), null, R.layout.failure_message_view);
    }

    @InjectView(R.id.failureMessageContainer)
    private View failureContainer;

    @InjectView(R.id.failureMessageTextView)
    private TextView failureMessageText;

    @InjectView(R.id.failureMessageDivider)
    private View failureDivider;

    @Override
    protected void setUpContent() {
        updateTitle(getString(R.string.titleMobileDeposit),
                MfmApp.getString(R.string.titleMobileDepositAccessibilityStatus, "status", getStatusTitle()));

        AndroidUtils.setVisible(failureContainer,true);
        AndroidUtils.setVisible(failureDivider, false);
        failureMessageText.setText(title);

        AndroidUtils.setVisible(anotherTransactionButton, false);

        // A missing or null extra counts as false, so the try-again button stays hidden unless the
        // caller explicitly passes true.
        final boolean notEligible = BooleanUtils.isTrue((Boolean) getExtra(notEligibleKey));
        AndroidUtils.setVisible(editAndRetryButton, notEligible);
        if (notEligible) {
            editAndRetryButton.setText(R.string.bpTryAgainButton);
            ViewListeners.setOnClickListener(editAndRetryButton, () -> finishForRetry());
        }

        AndroidUtils.setVisible(backToAccountsButton, true);
        ViewListeners.setOnClickListener(backToAccountsButton, dismissAction);

    }

    private void finishForRetry() {
        finishWithResult(retryCode);
    }

    @Override
    protected void navigateBack() {
        dismissAction.run();
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        return TransactionStatus.FAILED;
    }

    @Override
    protected CharSequence getStatusTitle() {
        // The not-eligible title is used only when the extra is not true and the status is FAILED;
        // in every other case the base title applies.
        return BooleanUtils.isTrue((Boolean) getExtra(notEligibleKey)) || transactionStatus != TransactionStatus.FAILED
                ? super.getStatusTitle() : ResourceUtils.getText(R.string.notEligibleTitle);
    }
}
