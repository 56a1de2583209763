/*
 * Shows the entered transfer for review and, on submit, uploads it and moves on to the status
 * screen. updateVisibility reads the LoanTransferInfo and AccountItem extras set by
 * EnterManuallyActivity, fills read-only views from them and renders the terms text with the
 * configured terms link. The submit click starts a background task that calls uploadLoan with the
 * account id. When the task completes, both extras, the returned PeriodItem and the success flag
 * are passed to LoanTransferStatusActivity.
 */
package com.cylavel.mfm.loan_transfer;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.loan_transfer.json.PeriodItem;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LoanTransferConfirmActivity extends ConfirmActivity {
    public LoanTransferConfirmActivity() {
        super(UiRegionRegistry.loanTransferConfirmationRegion);
    }

    @Inject
    private SessionConfig iwsSettings;

    @Inject
    private AccountDropdownAdjuster accountLabelFormatter;

    @InjectView(R.id.account)
    private TextView accountView;

    @InjectView(R.id.amount)
    private TextView amountView;

    @InjectView(R.id.institutionName)
    private TextView institutionNameView;

    @InjectView(R.id.department)
    private TextView departmentView;

    @InjectView(R.id.street)
    private TextView streetView;

    @InjectView(R.id.city)
    private TextView cityView;

    @InjectView(R.id.state)
    private TextView stateView;

    @InjectView(R.id.zip)
    private TextView zipView;

    @InjectView(R.id.phoneWrapper)
    private View phoneWrapperView;

    @InjectView(R.id.phone)
    private TextView phoneView;

    @InjectView(R.id.accountNumber)
    private TextView accountNumberView;

    @Inject
    private LoanTypeDropdownAdjuster loanTypeFormatter;

    @InjectView(R.id.loanType)
    private TextView loanTypeView;

    @InjectView(R.id.cardNumberLabel)
    private TextView cardNumberLabelView;

    @InjectView(R.id.cardNumber)
    private TextView cardNumberView;

    @InjectView(R.id.termsLabel)
    private WebView termsWebView;

    @InjectView(R.id.submitButton)
    private View submitButton;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.lt_confirmation_activity);

        setTitle(R.string.loanTransferReviewTransferInfoTitle);

        // Both extras are used without null checks, so this screen must be launched with them, as
        // submitIfValid in EnterManuallyActivity does.
        LoanTransferInfo info = (LoanTransferInfo) this.getExtra(LoanTransferTabsActivity.infoExtraKey);

        AccountItem account = (AccountItem) this.getExtra(LoanTransferTabsActivity.accountExtraKey);
        accountView.setText(LoanTransferTabsActivity.buildAccountLabel(accountLabelFormatter, account));
        amountView.setText(MfmUtils.toCurrencyString(info.amount));
        institutionNameView.setText(info.fiName);
        departmentView.setText(info.department);
        streetView.setText(info.streetAddress);
        cityView.setText(info.city);
        stateView.setText(info.state);
        zipView.setText(info.zip);
        // The wrapper view is passed together with the text so the whole phone row is handled at
        // once; info.phone is null when phone entry was disabled on the entry screen.
        AndroidUtils.setTextAndVisibility(phoneView, info.phone, phoneWrapperView);
        accountNumberView.setText(info.accountNumber);
        loanTypeView.setText(loanTypeFormatter.toText(info.loanType));

        // info.cardNumber is null unless the card field was visible on the entry screen; it is
        // handed to the masked display helper as is.
        MfmUtils.showMaskedCardNumberDefault(cardNumberLabelView, cardNumberView, info.cardNumber);

        MfmUtils.showHtmlContentWithStyle(termsWebView, MfmUtils.formatLinkText(
                ResourceUtils.getText(R.string.labelLoanTransferTermsConfirm), iwsSettings.config.termsUrl),
                null, R.style.Body1_TextSecondaryOnBackground);

        // The lambda calls a static method and captures only info and account, so the background
        // task keeps no reference to this activity.
        setSingleClickListener(submitButton, () -> LoanTransferConfirmActivity.submitTransfer(info, account));
    }

    private static void submitTransfer(LoanTransferInfo info, AccountItem account) {
        startTransferRequest(info, account);
    }

    /**
     * The error dialog is turned off, so a failed upload still goes to the status screen, where
     * isSucceeded() selects the failed outcome. periodItem is written in doInBackground and read
     * in onComplete; if uploadLoan throws before returning, it stays null and is passed on as
     * null.
     */
    private static void startTransferRequest(final LoanTransferInfo info, final AccountItem account) {
        new StatusDialogTask() {
            @Inject
            LoanTransferService loanTransferService;

            private PeriodItem periodItem;

            @Override
            protected void doInBackground() {
                // Runs in the background; only the account id is sent with the transfer info, not
                // the whole AccountItem.
                periodItem = loanTransferService.uploadLoan(info, account.id);
            }

            @Override
            protected void onComplete() {
                // The confirm button is re-armed only when the confirm screen is still in front
                // when the task completes.
                if (ResourceUtils.getCurrentActivity() instanceof ConfirmActivity) {
                    ((ConfirmActivity) ResourceUtils.getCurrentActivity()).setVideoEnabled(false);
                }
                navigateToStatus(this, ActivityLauncher.create()
                        .withNamedExtra(LoanTransferTabsActivity.balanceExtraKey, periodItem)
                        .withNamedExtra(LoanTransferStatusActivity.resultExtraKey, this.isSucceeded())
                        .withNamedExtra(LoanTransferTabsActivity.infoExtraKey, info)
                        .withNamedExtra(LoanTransferTabsActivity.accountExtraKey, account)
                        .setTargetClass(LoanTransferStatusActivity.class));
            }
        }.setShowErrorDialog(false).start();
    }
}
