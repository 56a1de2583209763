/*
 * Shows the details of one existing external transfer, passed in as an EftTransfer extra, and lets
 * the user cancel it. updateVisibility fills the fields, picks the status icon and background from
 * the transfer's status, and shows the recurrence rows only when recurring transfers are supported
 * and this transfer repeats. Either cancel button opens CancelConfirmDialog. Tapping Yes starts
 * CancelTransferTask, which calls cancelTransfer2 in the background and finishes the current
 * activity once it succeeds.
 */
package com.cylavel.mfm.eft;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class TransferInfoActivity extends MfmActivity {
    /**
     * Extras key under which callers pass the EftTransfer to show.
     */
    static final String transferInfoKey = LangUtils.newToken();

    @Inject
    private AccountDropdownAdapter accountService;

    @InjectView(R.id.amountField)
    private TextView amountField;

    @InjectView(R.id.headerStatusIcon)
    private ImageView headerStatusIcon;

    @InjectView(R.id.accountFromField)
    private TextView accountFromField;
    @InjectView(R.id.accountToField)
    private TextView accountToField;
    @InjectView(R.id.dateField)
    private TextView dateField;
    @InjectView(R.id.frequencyWrapper)
    private View frequencyWrapper;
    @InjectView(R.id.frequencyField)
    private TextView frequencyField;

    @InjectView(R.id.endRecurrenceWrapper)
    private View endRecurrenceWrapper;

    @InjectView(R.id.endRecurrenceField)
    private TextView endRecurrenceField;

    @InjectView(R.id.statusIcon)
    private ImageView statusIcon;
    @InjectView(R.id.statusField)
    private TextView statusField;
    @InjectView(R.id.memoWrapper)
    private View memoWrapper;
    @InjectView(R.id.memoField)
    private TextView memoField;
    @InjectView(R.id.cancelNextButton)
    private Button cancelNextButton;

    @InjectView(R.id.cancelAllButton)
    private Button cancelAllButton;

    public TransferInfoActivity() {
        super(UiRegionRegistry.eftDetailsRegion);
    }

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.eft_transfer_info_activity, 0,  R.layout.eft_transfer_info_activity_appbar_collapsing);
        setTitle(R.string.eftTransferInfoTitle);

        final EftTransfer transfer = (EftTransfer) getExtra(transferInfoKey);

        amountField.setText(MfmUtils.formatGroupedCurrency(transfer.amount));
        accountFromField.setText(accountService.toText(transfer.fromAccount));
        accountToField.setText(accountService.toText(transfer.toAccount));
        statusField.setText(TransferStatusLabels.getStatusLabel(transfer.status));
        dateField.setText(DateFormats.formatDate(transfer.transferDateTime.toDate()));
        AndroidUtils.setTextAndVisibility(memoField, transfer.description, memoWrapper);

        statusIcon.setImageResource(EftFormatter.getStatusIcon(transfer));

        // SENT gets the success circle and SCHEDULED the pending one; every other status also
        // tints the content background with the canceled color and gets the failed circle.
        switch (transfer.status) {
            case SENT:
                statusIcon.setBackgroundResource(R.drawable.status_circle_success_small);
                break;

            case SCHEDULED:
                statusIcon.setBackgroundResource(R.drawable.status_circle_pending_small);
                break;

            default:
                setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundCanceled));
                statusIcon.setBackgroundResource(R.drawable.status_circle_failed_small);
                break;
        }

        // The header icon is shown whenever recurring is supported, whether or not this transfer
        // repeats.
        AndroidUtils.setVisible(headerStatusIcon, EftFormatter.isRecurring());
        AndroidUtils.setVisible(frequencyWrapper, EftFormatter.isRecurring() && transfer.isRecurring());
        AndroidUtils.setVisible(endRecurrenceWrapper,
                EftFormatter.isRecurring() && transfer.isRecurring());

        // Cancel-next is hidden unconditionally here; cancel-all shows only for transfers marked
        // cancelable.
        AndroidUtils.setVisible(cancelNextButton, false);
        AndroidUtils.setVisible(cancelAllButton, transfer.cancelable);

        // Recurring details and the cancel-next listener are set only when recurring is supported;
        // cancel-all always gets its listener.
        if (EftFormatter.isRecurring()) {

            headerStatusIcon.setImageResource(EftFormatter.getStatusIcon(transfer));
            frequencyField.setText(EftFormatter.formatFrequency(transfer.frequency, transfer.getStartDate()));
            endRecurrenceField.setText(EftFormatter.formatEndRecurrence(transfer.getEndRecurrence(), transfer.getEndDate(), transfer.repeatCount));
            // The cancel-all label reads as cancel all for a repeating transfer and as a plain
            // cancel otherwise; without recurring support it keeps its current text.
            cancelAllButton.setText(ResourceUtils.getText(transfer.isRecurring() ? R.string.eftCancelAll : R.string.eftCancelTransfer));

            ViewListeners.setOnClickListener(cancelNextButton, new Runnable() {
                @Override
                public void run() {
                    new CancelConfirmDialog(transfer, false).show();
                }
            });
        }

        // Passes cancelAll as true, the flag that is handed on to cancelTransfer2.
        ViewListeners.setOnClickListener(cancelAllButton, new Runnable() {
            @Override
            public void run() {
                new CancelConfirmDialog(transfer, true).show();
            }
        });
    }

    /**
     * Background task that cancels one transfer by id; cancelAll comes from the button that opened
     * the confirm dialog and is passed through unchanged.
     */
    private static class CancelTransferTask extends StatusDialogTask {
        @Inject
        EftTransferManager transferService;
        final long transferId;
        final boolean cancelAll;

        CancelTransferTask(long transferId, boolean cancelAll) {
            this.transferId = transferId;
            this.cancelAll = cancelAll;
        }

        @Override
        protected void doInBackground() {
            transferService.cancelTransfer2(transferId, cancelAll);
        }

        @Override
        protected void onComplete() {
            // A failure shows the cancel error message; a success finishes whichever activity is
            // current at that point.
            if (isFailed()) {
                MfmApp.showDialog(ResourceUtils.getText(R.string.eftCancelTransferError));
            } else if (isSucceeded()) {
                ResourceUtils.getCurrentActivity().finish();
            }
        }
    }

    private static class CancelConfirmDialog extends DialogBuilder {
        /**
         * Initialized before the constructor body runs, so the Yes button is added with this exact
         * object.
         */
        private final CharSequence yesLabel = ResourceUtils.getText(R.string.buttonYes);
        private final EftTransfer transfer;
        private final boolean cancelAll;

        CancelConfirmDialog(EftTransfer transfer, boolean cancelAll) {
            // No is added first and Yes second. onResult recognizes Yes by comparing the result to
            // yesLabel by reference, so it relies on getting back the same label object that was
            // passed to addButton.
            addButton(ResourceUtils.getText(R.string.buttonNo));
            addButton(yesLabel);
            this.transfer = transfer;
            this.cancelAll = cancelAll;
            // A repeating transfer gets the recurring warning text.
            setMessageRes(transfer.isRecurring() ?
                    R.string.eftCancelRecurringTransferWarningMessage :
                    R.string.eftCancelTransferWarningMessage);
        }

        @Override
        protected void onResult(Object result) {
            if (result == yesLabel) {
                // The task's error-dialog option is turned off; its onComplete shows the cancel
                // error message on failure.
                new CancelTransferTask(transfer.id, cancelAll)
                        .setShowErrorDialog(false)
                        .start();
            }
        }
    }
}
