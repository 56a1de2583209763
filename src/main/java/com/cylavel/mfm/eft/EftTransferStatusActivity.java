/*
 * Shows the outcome of an external transfer submission from two extras: the request that was sent
 * and the server's CreateTransferResult. getTransactionStatus derives success or failure from the
 * result, and setUpContent, getStatusTitle and updateStatusAppearance read the inherited
 * transactionStatus to choose the message, title and icon. setUpContent fills the fixed details
 * once and keeps only the two account ids; onRefreshData later resolves those ids to labels and
 * shows spinners while the account list is still loading.
 */
package com.cylavel.mfm.eft;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.eft.wsdl2java.CreateTransferResult;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.Date;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EftTransferStatusActivity extends StatusActivity {

    /**
     * Keys from LangUtils.newToken under which the request and result are passed as extras;
     * getExtra reads them back with the same keys.
     */
    static final String transferInfoKey = LangUtils.newToken();
    static final String resultKey = LangUtils.newToken();

    @InjectView(R.id.endRecurrenceField)
    private TextView endRecurrenceField;
    @InjectView(R.id.memoField)
    private TextView memoField;
    @InjectView(R.id.memoWrapper)
    private View memoWrapper;

    private String fromAccountLabel;
    private String toAccountLabel;

    @Inject
    private EftTransferManager transferService;
    @Inject
    private AccountDropdownAdapter accountService;
    @InjectView(R.id.messageField)
    private TextView messageField;
    @InjectView(R.id.iconFrom)
    private ImageView iconFrom;
    @InjectView(R.id.progressBarFrom)
    private ProgressBar progressBarFrom;
    @InjectView(R.id.accountFromField)
    private TextView accountFromField;
    @InjectView(R.id.iconTo)
    private ImageView iconTo;
    @InjectView(R.id.progressBarTo)
    private ProgressBar progressBarTo;
    @InjectView(R.id.accountToField)
    private TextView accountToField;
    @InjectView(R.id.amountField)
    private TextView amountField;
    @InjectView(R.id.dateField)
    private TextView dateField;
    @InjectView(R.id.frequencyWrapper)
    private View frequencyWrapper;
    @InjectView(R.id.frequencyField)
    private TextView frequencyField;
    @InjectView(R.id.endRecurrenceWrapper)
    private View endRecurrenceWrapper;

    public EftTransferStatusActivity() {
        super(UiRegionRegistry.eftStatusRegion, new MfmActivity.Options().setAppBarVisible(true), EftTabsActivity.class, R.layout.eft_transaction_status_activity);
    }

    @Override
    protected void setUpContent() {
        updateTitle(ResourceUtils.getString(R.string.titleExternalTransfer),
                MfmApp.getString(R.string.titleAccessibilityExternalTransfer, "status", getStatusTitle()));

        final EftTransferManager.TransferRequest request = (EftTransferManager.TransferRequest) getExtra(transferInfoKey);
        final CreateTransferResult result = (CreateTransferResult) getExtra(resultKey);

        // Only the ids are kept, so onRefreshData can look the accounts up again once the account
        // list has loaded.
        fromAccountLabel = request.fromAccount.accountId;
        toAccountLabel = request.toAccount.accountId;

        final CharSequence messageText;

        if (transactionStatus == TransactionStatus.SUCCESS) {
            int res = -1;
            // A one-time transfer gets the immediate or the scheduled message depending on whether
            // the server processes it today; any other frequency gets the recurring message.
            if (request.frequency == Frequency.NONE) {
                res = result.isIsTodayProcessing()
                        ? R.string.eftSuccessMessage : R.string.eftSuccessScheduledMessage;
            } else
                res = R.string.eftSuccessRecurringMessage;
            messageText = ResourceUtils.getText(res);
        } else {
            // On failure the message is the inherited title text.
            messageText = title;
        }

        messageField.setText(messageText);
        amountField.setText(MfmUtils.formatGroupedCurrency(request.amount));
        // Without a result the requested start date is shown; otherwise the server's processing
        // date is shown.
        Date date = (result == null) ? request.startDate : result.getTransferProcessingDate().toGregorianCalendar().getTime();
        dateField.setText(DateFormats.longDateFormat.format(date));

        // Frequency and end rows appear only when recurring transfers are supported and this
        // request repeats; their text is still filled whenever recurring is supported.
        AndroidUtils.setVisible(frequencyWrapper, EftFormatter.isRecurring() && request.frequency != Frequency.NONE);
        AndroidUtils.setVisible(endRecurrenceWrapper, EftFormatter.isRecurring() && request.frequency != Frequency.NONE);

        if (EftFormatter.isRecurring()) {
            frequencyField.setText(EftFormatter.formatFrequency(request.frequency, request.startDate));
            endRecurrenceField.setText(EftFormatter.formatEndRecurrence(request.endRecurrence, request.endDate, request.repeatCount));
        }

        AndroidUtils.setTextAndVisibility(memoField, request.memo, memoWrapper);
    }

    @Override
    protected void onRefreshData() {
        // Both spinners follow the same loader, since the from and to labels come from the same
        // account list.
        final boolean loadingFrom = transferService.accountsLoader.isLoading();
        AndroidUtils.setVisible(progressBarFrom, loadingFrom);
        AndroidUtils.setVisible(iconFrom, !loadingFrom);
        AndroidUtils.setVisible(progressBarTo, loadingFrom);
        AndroidUtils.setVisible(iconTo, !loadingFrom);

        // Looked up again on every refresh, so the labels change once loading finishes.
        accountFromField.setText(accountService.toText(transferService.findAccount(fromAccountLabel)));
        accountToField.setText(accountService.toText(transferService.findAccount(toAccountLabel)));
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        final CreateTransferResult result = (CreateTransferResult) getExtra(resultKey);
        // A missing result or a transfer id of -1 counts as failure; every other result is
        // success.
        return (result == null || result.getTransferId() == -1)
                ? TransactionStatus.FAILED : TransactionStatus.SUCCESS;
    }

    @Override
    protected CharSequence getStatusTitle() {
        // Any status other than SUCCESS shows the failed title.
        switch (transactionStatus) {
            case SUCCESS:
                return ResourceUtils.getText(R.string.eftStatusSuccess);
            default:
                return ResourceUtils.getText(R.string.eftStatusFailed);
        }
    }

    @Override
    protected void updateStatusAppearance() {
        super.updateStatusAppearance();

        final CreateTransferResult result = (CreateTransferResult) getExtra(resultKey);
        final EftTransferManager.TransferRequest request = (EftTransferManager.TransferRequest) getExtra(transferInfoKey);
        final int res;
        // Traced: a one-time transfer processed today gives pending, a one-time transfer processed
        // later gives scheduled, and a recurring transfer gives recurring. On failure a one-time
        // transfer shows failed and a recurring one shows recurring-canceled. The SUCCESS branch
        // reads result, which getTransactionStatus reports as success only when it is non-null.
        switch (transactionStatus) {
            case SUCCESS:
                res = request.frequency == Frequency.NONE && result.isIsTodayProcessing()
                        ? R.drawable.mask_status_pending
                        : request.frequency == Frequency.NONE
                        ? R.drawable.mask_status_scheduled
                        : R.drawable.mask_status_recurring;
                break;
            default:
                res = request.frequency == Frequency.NONE
                        ? R.drawable.mask_status_failed
                        : R.drawable.mask_status_recurring_canceled;
                break;
        }
        statusIcon.setImageResource(res);
    }

}
