/*
 * Result screen shown after a deposit submission. It is launched with the extras built by
 * buildIntent plus a TransactionStatus and a title added by the confirm step. It reads the amount
 * and memo through RdcConfirmActivity's amountKey and memoKey, so both screens must use the same
 * keys. Besides the TransactionStatus, a separate RdcDepositStatus extra marks a FATAL outcome,
 * which changes the title, the icon and which buttons are offered.
 */
package com.cylavel.mfm.rdc;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.rdc.json.RdcDepositStatus;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class RdcStatusActivity extends AccountStatusActivity {

    /**
     * {@linkplain RdcDepositStatus}
     */
    private static final String depositStatusKey = LangUtils.newToken();

    /**
     * Returns a launcher carrying the account id, fallback description, amount, memo and raw
     * deposit status. Callers add the transaction status and title themselves, as
     * RdcConfirmActivity does.
     */
    static ActivityLauncher buildIntent(String accountId, CharSequence accountDescription, String amount, String memoValue, RdcDepositStatus status) {
        return ActivityLauncher.create()
                .withNamedExtra(ACCOUNT_ID_KEY, accountId)
                .withNamedExtra(FALLBACK_TEXT_KEY, accountDescription)
                .withNamedExtra(RdcConfirmActivity.amountKey, amount)
                .withNamedExtra(RdcConfirmActivity.memoKey, memoValue)
                .withNamedExtra(depositStatusKey, status);
    }

    public RdcStatusActivity() {
        super(
                UiRegionRegistry.rdcStatusRegion,
                new MfmActivity.Options().setAppBarVisible(true),
                RdcTabsActivity.class,
                R.layout.rdc_status_activity);
    }

    @InjectView(com.cylavel.mfm.common.R.id.message)
    private TextView messageText;
    @InjectView(R.id.amount)
    private TextView amountText;
    @InjectView(R.id.memoWrapper)
    private View memoWrapper;
    @InjectView(R.id.memo)
    private TextView memoText;

    @Override
    protected void loadData() {
        updateTitle(
                ResourceUtils.getText(R.string.titleMobileDeposit),
                MfmApp.getString(R.string.titleMobileDepositAccessibilityStatus, "status", getStatusTitle())
        );

        final String memoValue = (String) getExtra(RdcConfirmActivity.memoKey);
        final String amountValue = (String) getExtra(RdcConfirmActivity.amountKey);

        messageText.setText(title);
        amountText.setText(MfmUtils.formatGroupedCurrency(amountValue));
        AndroidUtils.setVisible(memoWrapper, StringUtils.isNotBlank(memoValue));
        // Button choice by case: when the status is not FAILED, back-to-accounts shows. FAILED
        // with FATAL also shows back-to-accounts. FAILED without FATAL shows edit-and-retry
        // instead.
        AndroidUtils.setVisible(backToAccountsButton, transactionStatus != TransactionStatus.FAILED || getExtra(depositStatusKey) == RdcDepositStatus.FATAL);
        AndroidUtils.setVisible(editAndRetryButton, transactionStatus == TransactionStatus.FAILED && getExtra(depositStatusKey) != RdcDepositStatus.FATAL);
        memoText.setText(memoValue);
        // Another-deposit is offered only when the status is not FAILED; in that case its label is
        // changed to the deposit wording.
        if (transactionStatus != TransactionStatus.FAILED)
            anotherTransactionButton.setText(R.string.labelAnotherDeposit);
        else
            AndroidUtils.setVisible(anotherTransactionButton, false);

    }

    @Override
    protected boolean updateSecureFlag() {
        // Returns true while the account manager's accounts task is still pending.
        return accountManager.accountsTask.hasPending();
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        // The status comes straight from the extra that RdcConfirmActivity sets at launch.
        return (TransactionStatus) getExtra(EXTRA_TRANSACTION_STATUS);
    }

    @Override
    protected CharSequence getStatusTitle() {
        // FATAL overrides the base title with the fatal failure message.
        return getExtra(depositStatusKey) == RdcDepositStatus.FATAL ? ResourceUtils.getText(R.string.msgDepositFailureFatal) : super.getStatusTitle();
    }

    @Override
    protected void updateStatusAppearance() {
        super.updateStatusAppearance();
        // The base appearance is applied first, then only the icon is replaced for FATAL.
        if (getExtra(depositStatusKey) == RdcDepositStatus.FATAL) {
            statusIcon.setImageResource(R.drawable.mask_status_failed_fatal);
        }
    }
}
