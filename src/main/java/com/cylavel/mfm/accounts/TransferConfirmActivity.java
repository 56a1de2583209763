/*
 * Review step of a transfer: it reads the AccountItem2 that TransferActivity stored under its
 * activityKey and shows the details before the user confirms. updateVisibility decides whether to
 * warn that the amount exceeds the transferable balance, prunes stored transfers older than the
 * configured period, computes the duplicate warning once, fills the memo and note panels and then
 * hands off to the subclass's bindTransferDetails. Subclasses supply hasDuplicateTransfer and
 * onConfirm, and can report results through logTransferEvent.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.TransferSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public abstract class TransferConfirmActivity extends ConfirmActivity {

    static final String instanceKey = LangUtils.newToken();

    /**
     * Null until first computed; later updateVisibility calls reuse the stored value instead of
     * checking for duplicates again.
     */
    @RecordManaged private Boolean duplicateWarningShown;

    @Inject protected MemberAccountSettings duplicateStore;
    @Inject SessionConfig settingsProvider;
    @Inject AccountsService helper;
    @Inject private DeepLinkNavigator navigator;

    @InjectView(R.id.fromAccountValue) TextView fromAccountValue;
    @InjectView(R.id.toAccountValue) TextView toAccountValue;
    @InjectView(R.id.recipientWrapper) View recipientWrapper;
    @InjectView(R.id.recipientField) TextView recipientField;
    @InjectView(R.id.shareOrLoanIdWrapper) View shareOrLoanIdWrapper;
    @InjectView(R.id.shareOrLoanIdLabel) TextView shareOrLoanIdLabel;
    @InjectView(R.id.shareOrLoanIdField) TextView shareOrLoanIdField;
    @InjectView(R.id.amountValue) protected TextView amountValue;

    TransferSettings transferSettings;

    @Inject private EltenixManager duplicateChecker;
    @Inject private FeatureSettingsRegistry2 featureManager;

    @InjectView(R.id.transferDuplicatePanel) private View duplicatePanel;
    @InjectView(R.id.transferNotePanel) private View notePanel;
    @InjectView(R.id.transferNoteText) private TextView transferNoteText;
    @InjectView(R.id.memoView) private View memoView;
    @InjectView(R.id.memoValue) private TextView memoValue;
    @InjectView(R.id.amountGreaterMessage) private TextView amountGreaterMessage;
    @InjectView(R.id.viewHistoryButton) private Button viewHistoryButton;
    @InjectView(R.id.TransferConfirmActivityConfirmButton) private Button confirmButton;

    TransferConfirmActivity() {
        super(UiRegionRegistry.transferConfirmRegion);
    }

    @Override
    protected void updateVisibility() {

        setContentView(R.layout.transfer_confirm_activity);
        setTitle(R.string.titleTransferConfirmActivity);

        AccountItem2 item = (AccountItem2) getExtra(TransferActivity.activityKey);

        transferSettings = featureManager.getFeatureSettingsFor(InternalFeature.TRANSFER).transferSettings;

        // Credit lines are measured against their available balance and other accounts against
        // their default balance; the message shows when the amount parsed from item.subtitle is
        // larger, such as "150.00" against a balance of 100.
        if (item.account != null && transferSettings.isAmountValidationEnabled) {
            BigDecimal transferableBalance = item.account.type == AccountType.CREDITLINE
                    ? item.account.getAvailableBalance()
                    : item.account.getDefaultBalance();
            boolean showMessage = transferableBalance != null && new BigDecimal(item.subtitle).compareTo(transferableBalance) > 0;
            AndroidUtils.setVisible(amountGreaterMessage, showMessage);
        } else {
            AndroidUtils.setVisible(amountGreaterMessage, false);
        }

        // Reference comparison, so it also stops here when both are null; setup ends after the
        // dialog and nothing below runs.
        if (item.account == item.tag) {
            MfmApp.showDialog(ResourceUtils.getString(R.string.msgInvalidAccounts));
            return;
        }

        // Old stored transfers are removed before hasDuplicateTransfer is evaluated below.
        duplicateStore.removeTransfersOlderThanHours(transferSettings.duplicatesExpirationPeriodInHours);

        duplicateChecker.update();

        // The check runs only when duplicate warnings are enabled in the transfer settings.
        if (duplicateWarningShown == null) {
            duplicateWarningShown = transferSettings.isDuplicatesWarningEnabled && hasDuplicateTransfer();
        }

        AndroidUtils.setVisible(duplicatePanel, duplicateWarningShown);
        // The history button needs an account id to navigate to, so it stays hidden without an
        // account.
        AndroidUtils.setVisible(viewHistoryButton, duplicateWarningShown && item.account != null);
        if (item.account != null) {
            ViewListeners.setOnClickListener(viewHistoryButton, () -> logViewHistory(item));
        }

        shareOrLoanIdLabel.setText(item.label);
        AndroidUtils.setTextAndVisibility(memoValue, item.note, memoView);
        AndroidUtils.setVisible(notePanel, item.hint != null);

        if(item.hint != null) {
            MfmUtils.setHtmlText(transferNoteText, item.hint);
        }

        // Registered through setSingleClickListener rather than a plain click listener.
        setSingleClickListener(confirmButton, this::onConfirm);

        registerOffsetViews(viewHistoryButton, confirmButton);

        bindTransferDetails();
    }

    abstract boolean hasDuplicateTransfer();

    abstract void onConfirm();

    protected abstract void bindTransferDetails();

    /**
     * Builds a URI with host "open" and query parameters for the transactions screen and this
     * account's id, then passes it to the deep link navigator.
     */
    private void logViewHistory(AccountItem2 item) {
        navigator.navigateToUri(org.springframework.web.util.UriComponentsBuilder.newInstance()
                .host("open")
                .queryParam("screen", Screen.transactions.name)
                .queryParam(Screen.ParamKeys.accountId, item.account.id)
                .build());
    }

    /**
     * Sends one analytics event; the outcome alias is SUCCESS or FAILED from the success flag,
     * errorMessage goes under RESULT_KEY and recipientName is stored under FROM_BANK_ID.
     */
    protected static void logTransferEvent(
            EventType eventType,
            String actionType,
            String sourceAccountName,
            String sourceAccountType,
            String recipientName,
            String recipientType,
            String recipientId,
            String errorMessage,
            double amount,
            boolean success) {
        AnalyticsMetaEvent event = new AnalyticsMetaEvent(eventType)
            .put(AnalyticsMetaField.ACTION, actionType)
            .put(AnalyticsMetaField.FROM_BANK_ID, recipientName)
            .put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
            .put(AnalyticsMetaField.FROM_ACCT_TYPE, sourceAccountType)
            .put(AnalyticsMetaField.FROM_ACCOUNT, sourceAccountName)
            .put(AnalyticsMetaField.TO_ACCOUNT, recipientId)
            .put(AnalyticsMetaField.TO_ACCT_TYPE, recipientType)
            .put(AnalyticsMetaField.RESULT_KEY, errorMessage)
            .put(AnalyticsMetaField.RESULT_ALIAS, success ? TransactionStatus.SUCCESS.name() : TransactionStatus.FAILED.name())
            .put(AnalyticsMetaField.VALUE, amount);

        ViewAnalytics.sendEvent(event);
    }

}
