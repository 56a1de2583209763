/*
 * Runs a ListenableTask behind a modal progress dialog whose text follows the task's progress.
 * onPrepare opens the dialog with the initial title. While the background work runs, objects
 * posted on the system event bus are mapped to titles and written into the dialog. When the task
 * finishes, only the dialog is closed. Its result callback then shows a cancel or error dialog if
 * that is enabled, and calls the parent's notifyFinished only after that, so the parent's
 * completion runs once every dialog has closed.
 */
package com.cylavel.mfm.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.system.SystemEventBus;
import com.cylavel.mfm.ListenableTask;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ServiceStatus;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.dialog.ProgressDialogContentView;
import com.cylavel.ofxclmobile.R;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class StatusDialogTask extends ListenableTask {
    /**
     * Gives the title for each service status; several statuses share one string. A status not
     * listed here falls through to the String case in titleFor.
     */
    private static final Map<ServiceStatus, Integer> STATUS_TITLES = ImmutableMap.<ServiceStatus, Integer>builder()
            .put(ServiceStatus.AUTHENTICATING, R.string.eftTitleAuthenticating)
            .put(ServiceStatus.EFT_GET_TRANSFERS, R.string.eftTitleLoadingTransfers)
            .put(ServiceStatus.EFT_LOADING_ACCOUNTS, R.string.titleLoadingAccounts)
            .put(ServiceStatus.EFT_TRANSFER_FUNDS, R.string.eftTitleProcessingTransfer)
            .put(ServiceStatus.EFT_CREATE_ACCOUNT, R.string.eftTitleCreatingAccount)
            .put(ServiceStatus.EFT_CONFIRM_ACCOUNT, R.string.eftTitleConfirmingAccount)
            .put(ServiceStatus.LT_FEATURE_AVAILABLE, R.string.loanTransferLoading)
            .put(ServiceStatus.LT_HISTORY, R.string.loanTransferLoadHistory)
            .put(ServiceStatus.LT_ACCOUNTS, R.string.loanTransferLoadAccounts)
            .put(ServiceStatus.LT_CALCULATE_PROFIT, R.string.loanTransferLoading)
            .put(ServiceStatus.LT_UPLOAD_LOAN, R.string.loanTransferUploadLoan)
            .put(ServiceStatus.LT_SUBMIT_FOR_MANUAL_PROCESSING, R.string.loanTransferSubmitForManualProcessingSubmittingTransfer)
            .put(ServiceStatus.CC_GET_CARDS, R.string.cardControlsStatusGettingCards)
            .put(ServiceStatus.CC_ENABLE_CARD, R.string.cardControlsStatusEnablingCard)
            .put(ServiceStatus.CC_DISABLE_CARD, R.string.cardControlsStatusDisablingCard)
            .put(ServiceStatus.CC_UPDATE_BILLING_ADDRESS, R.string.cardControlsStatusUpdatingBillingAddress)
            .put(ServiceStatus.CC_UPDATE_DAILY_LIMIT, R.string.cardControlsStatusUpdatingDailyLimit)
            .put(ServiceStatus.CC_UPDATE_MARK_AS_LOST_AND_REORDER, R.string.cardControlsStatusMarkingAsLostAndReordering)
            .put(ServiceStatus.CC_UPDATE_MARK_AS_LOST_WITHOUT_REORDERING, R.string.cardControlsStatusMarkingAsLostWithoutReordering)
            .put(ServiceStatus.CC_ACTIVATE_CARD, R.string.cardControlsStatusActivatingCard)
            .put(ServiceStatus.CC_REORDER_SAME, R.string.cardControlsStatusReoderingSame)
            .put(ServiceStatus.CC_SET_PIN, R.string.cardControlsStatusChangingPin)
            .put(ServiceStatus.CC_GET_TRAVELS, R.string.cardControlsStatusGettingTravels)
            .put(ServiceStatus.CC_ADD_TRAVEL, R.string.cardControlsStatusAddingTravel)
            .put(ServiceStatus.CC_MODIFY_TRAVEL, R.string.cardControlsStatusModifyingTravel)
            .put(ServiceStatus.CC_CANCEL_TRAVEL, R.string.cardControlsStatusDeletingTravel)
            .put(ServiceStatus.CHECK_STOP_PAYMENT_STOPPING_CHECK_PAYMENT, R.string.checkStopPaymentStatusStoppingCheckPayment)
            .put(ServiceStatus.CHECK_STOP_PAYMENT_STOPPING_CHECK_RANGE_PAYMENT, R.string.checkStopPaymentStatusStoppingCheckPayment)
            .build();
    /**
     * Resolved once from resources when the class loads; these titles still replace the dialog
     * text but are not announced.
     */
    private static final Set<String> NON_ANNOUNCED_TITLES = ImmutableSet.of(
            ResourceUtils.getString(R.string.titlePostingRequest),
            ResourceUtils.getString(R.string.titleReceivingResponse),
            ResourceUtils.getString(R.string.titleTest)
    );

    private final int titleResId;
    /**
     * Set in onPrepare; notifyFinished and the status listener both use it, so they depend on
     * onPrepare having run first.
     */
    private ActivityContext uiRunner;
    private boolean showErrorDialog = true;
    private boolean finishOnCancel = true;
    /**
     * Passed to the dialog as its tag; it stays null when setMessage was never called.
     */
    private String message;

    protected StatusDialogTask(int titleResId) {
        this.titleResId = titleResId;
    }

    protected StatusDialogTask() {
        this(R.string.titlePleaseWait);
    }

    @Override
    protected final void onPrepare() {
        // The anonymous builder fills the dialog with a progress view showing titleResId and sends
        // the dialog's result back to this task.
        uiRunner = new DialogBuilder() {
            @Override
            protected void addMessageView(ViewGroup group) {
                ProgressDialogContentView contentView = new ProgressDialogContentView();
                contentView.getMessageView().setText(titleResId);
                group.addView(contentView);
            }

            @Override
            protected void onResult(Object o) {
                // A null result means the dialog closed without the TRUE result that
                // closeDialogActivity stores, and this is treated as a user cancel.
                if (o == null) {
                    StatusDialogTask.this.cancel();
                }
                // Runs for both outcomes, so completion always continues through onDialogClosed.
                StatusDialogTask.this.onDialogClosed();
            }
        }
                .setTag(message)
                .setAccessibilityTitle(ResourceUtils.getString(titleResId))
                .show();
    }

    /**
     * Only closes the dialog; does not call the parent's notifyFinished() itself.
     */
    @Override
    protected final synchronized void notifyFinished() {
        // The dialog's onResult then reaches onDialogClosed, which calls super.notifyFinished
        // either directly or after a follow-up dialog.
        uiRunner.runWhenAttached(StatusDialogTask::closeDialogActivity);
    }

    private static void closeDialogActivity() {
        // Expects the current activity to be the dialog opened in onPrepare; storing TRUE makes
        // onResult see a non-null result.
        DialogActivity dialogActivity = (DialogActivity) ResourceUtils.getCurrentActivity();
        dialogActivity.putResult(DialogActivity.RESULT_KEY, Boolean.TRUE);
        dialogActivity.finish();
    }

    private void onDialogClosed() {
        // Cancellation is checked before failure, so a cancelled task that also failed shows only
        // the cancel message.
        if (isCancelled()) {
            if (finishOnCancel) {
                MfmApp.showDialog(ResourceUtils.getString(R.string.msgCanceledByUser), this::finishAfterCancel);
            } else {
                super.notifyFinished();
            }
        } else if (getFailure() != null) {
            if (showErrorDialog) {
                DialogBuilder.showError(getFailure(), this::finishAfterError);
            } else {
                super.notifyFinished();
            }
        } else {
            super.notifyFinished();
        }
    }

    private void finishAfterCancel() {
        super.notifyFinished();
    }

    private void finishAfterError() {
        super.notifyFinished();
    }

    /**
     * Receives every object posted on the system event bus while executeInBackground runs, on
     * whatever thread posts it.
     */
    private final Consumer2<Object> statusListener = new Consumer2<Object>() {
        @Override
        public void accept(Object p1) {
            final String title = titleFor(p1);
            if (title != null) {
                // The update is handed to uiRunner to reach the dialog; objects with no title are
                // dropped.
                uiRunner.runWhenAttached(() -> showStatus(title));
            }
        }

        private void showStatus(String title) {
            DialogActivity dialogActivity = (DialogActivity) ResourceUtils.getCurrentActivity();
            ProgressDialogContentView contentView = (ProgressDialogContentView) dialogActivity.getContentView();
            TextView message = contentView.getMessageView();
            // A title equal to the current text is not spoken again.
            if (!NON_ANNOUNCED_TITLES.contains(title) && !message.getText().equals(title)) {
                AccessibilityUtils.announce(message, title);
            }
            message.setText(title);
        }
    };

    @Override
    protected final void executeInBackground() {
        // The listener is registered only while the work runs and is removed in finally, even when
        // the work throws.
        SystemEventBus.getInstance().addListener(statusListener);
        try {
            super.executeInBackground();
        } finally {
            SystemEventBus.getInstance().removeListener(statusListener);
        }
    }

    public synchronized StatusDialogTask setShowErrorDialog(boolean showErrorDialog) {
        // Guarded by checkNotStarted, like setFinishOnCancel; setMessage has no such check.
        checkNotStarted();
        this.showErrorDialog = showErrorDialog;
        return this;
    }

    public synchronized StatusDialogTask setFinishOnCancel(boolean finishOnCancel) {
        checkNotStarted();
        this.finishOnCancel = finishOnCancel;
        return this;
    }

    public StatusDialogTask setMessage(CharSequence message) {
        // A null message stays null instead of becoming the text "null".
        this.message = Objects.toString(message, null);
        return this;
    }

    private String titleFor(Object p1) {
        String title = null;
        // Example: CC_SET_PIN gives the change-PIN string, a plain String status is shown as it
        // is, and any other object yields null and is ignored.
        if (STATUS_TITLES.containsKey(p1))
            title = ResourceUtils.getString(STATUS_TITLES.get(p1));
        if (title == null && p1 instanceof String) {
            title = (String) p1;
        }
        return title;
    }
}
