package com.cylavel.mfm.paypal;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.paypal.json.FundingAccount;
import com.cylavel.mfm.paypal.json.PaymentType;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class PaypalPaymentConfirmActivity extends ConfirmActivity {

    // region Injected fields

    @Inject
    private SessionConfig paymentService;

    @InjectView(R.id.formPaypalExecutePaymentButton)
    private Button executeButton;

    @InjectView(R.id.paypalAccount)
    private TextView accountText;

    @InjectView(R.id.paypalTrnAmount)
    private TextView amountText;

    @InjectView(R.id.paypalRecipient)
    private TextView recipientText;

    @InjectView(R.id.paypalRecipientLayout)
    private LinearLayout recipientLayout;

    @InjectView(R.id.labelRecipientEmailOrPhone)
    private TextView recipientLabel;

    @InjectView(R.id.recipientEmailOrPhone)
    private TextView recipientEmailOrPhoneText;

    @InjectView(R.id.paypalCountry)
    private TextView countryText;

    @InjectView(R.id.paypalCountryLayout)
    private LinearLayout countryLayout;

    @InjectView(R.id.paypalPaymentType)
    private TextView paymentTypeText;

    @InjectView(R.id.paypalMemo)
    private TextView memoText;

    @InjectView(R.id.paypalMemoWrapper)
    private View memoWrapper;

    @InjectView(R.id.paypalSenderFeesPanel)
    private View senderFeesPanel;

    @InjectView(R.id.paypalSenderFees)
    private TextView senderFeesText;

    @InjectView(R.id.paypalTotalAmount)
    private TextView totalAmountText;

    @InjectView(R.id.paypalRecipientFeesPanel)
    private View recipientFeesPanel;

    @InjectView(R.id.paypalRecipientFees)
    private TextView recipientFeesText;

    @InjectView(R.id.paypalRecipientReceives)
    private TextView recipientReceivesText;

    @InjectView(R.id.cancellationPolicy)
    private TextView cancellationPolicyText;

    @Inject
    private AccountsService accountManager;

    @Inject
    private PaypalPaymentContext paymentHolder;

    @Inject
    private PaypalPaymentTask paymentController;
    // endregion

    public PaypalPaymentConfirmActivity() {
        super(UiRegionRegistry.payPalPaymentConfirmRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.paypal_payment_confirm_activity);

        setTitle(R.string.titlePaypalReviewInfo);

        // paymentInfo and disclosure must already be set in the shared context, because both are
        // dereferenced below without null checks.
        accountText.setText(formatAccount(paymentHolder.paymentInfo.account));
        amountText.setText(MfmUtils.toCurrencyString(paymentHolder.paymentInfo.amount));
        AndroidUtils.setTextAndVisibility(
                recipientText,
                paymentHolder.paymentInfo.recipientName,
                recipientLayout);
        AndroidUtils.setTextAndVisibility(
                countryText,
                paymentHolder.paymentInfo.recipientCountryCode,
                countryLayout);
        recipientEmailOrPhoneText.setText(paymentHolder.paymentInfo.getRecipientContact());
        // The label follows hasRecipientEmail: the email label when an email is present, otherwise
        // the phone label.
        recipientLabel.setText(ResourceUtils.getString(paymentHolder.paymentInfo.hasRecipientEmail() ?
                R.string.labelRecEmail :
                R.string.labelRecPhone));
        paymentTypeText.setText(ResourceUtils.getString(paymentHolder.paymentInfo.paymentType == PaymentType.PERSONAL
                ? R.string.paypalPaymentTypePersonal
                : R.string.paypalPaymentTypeGoods));
        AndroidUtils.setTextAndVisibility(memoText, paymentHolder.paymentInfo.memo, memoWrapper);
        // The sender fee row is shown only for a non-null fee strictly above zero, since
        // ZERO.compareTo(fee) < 0 means 0 < fee. For example, a fee of 1.50 gives -1 and the row
        // shows. A fee of 0.00 gives 0 and the panel is hidden, because compareTo ignores scale.
        if (paymentHolder.disclosure.paymentDisclosureData.senderFees != null
                && BigDecimal.ZERO.compareTo(paymentHolder.disclosure.paymentDisclosureData.senderFees) < 0) {
            senderFeesText.setText(MfmUtils.toCurrencyString(paymentHolder.disclosure.paymentDisclosureData.senderFees));
        } else {
            AndroidUtils.setVisible(senderFeesPanel, false);
        }
        totalAmountText.setText(MfmUtils.toCurrencyString(paymentHolder.disclosure.paymentDisclosureData.senderTotal));
        // Same rule as the sender fee: the recipient fee panel is hidden for a null, zero or
        // negative fee.
        if (paymentHolder.disclosure.paymentDisclosureData.recipientFees != null
                && BigDecimal.ZERO.compareTo(paymentHolder.disclosure.paymentDisclosureData.recipientFees) < 0) {
            recipientFeesText.setText(MfmUtils.toCurrencyString(paymentHolder.disclosure.paymentDisclosureData.recipientFees));
        } else {
            AndroidUtils.setVisible(recipientFeesPanel, false);
        }
        recipientReceivesText.setText(MfmUtils.toCurrencyString(paymentHolder.disclosure.paymentDisclosureData.actualAmountReceived));
        AndroidUtils.setTextAndVisibility(
                cancellationPolicyText,
                paymentService.addressConfig.rightToCancel,
                cancellationPolicyText);
        // Linkify runs after the text is set, so links in the policy text become tappable.
        AccessibilityHelper.linkify(cancellationPolicyText);
        setSingleClickListener(executeButton, this::executePayment);
    }

    private void executePayment() {
        // Runs against the context exactly as it is displayed above; nothing here changes
        // paymentInfo before execution.
        paymentController.execute();
    }

    @Override
    protected void onRefreshData() {
        showLoading(paymentController);
    }

    private CharSequence formatAccount(FundingAccount fundingAccount) {
        Account account = accountManager.getAccount(fundingAccount.id, fundingAccount.type);
        // When the account service has no matching account, the raw funding account id is shown
        // instead of a formatted title.
        return account == null ? fundingAccount.id : JavaScriptAccountFormatter.formatTitle(account);
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // Forwards the result code and data unchanged to the caller, then finishes so this screen
        // does not stay behind the next one.
        setResult(resultCode, data);
        finish();
    }
}
