/*
 * Collects a payment form and, on continue, validates it. A valid form becomes a PaymentRequest.
 * The request is stored in the injected payment context, and only then is reload called on the
 * disclosure task, so whatever the reload starts finds the new request. onPrepareModel keeps the
 * account dropdown and the fee note in step with the settings holder. The nested renderer turns
 * each funding account into display text through AccountsService.
 */
package com.cylavel.mfm.paypal.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.paypal.PaypalDisclosureTask;
import com.cylavel.mfm.paypal.PaypalPaymentContext;
import com.cylavel.mfm.paypal.PaypalSettingsHolder;
import com.cylavel.mfm.paypal.json.FundingAccount;
import com.cylavel.mfm.paypal.json.PaymentRequest;
import com.cylavel.mfm.paypal.json.PaymentType;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Form for a new PayPal payment: funding account, recipient, amount, payment type and memo. On
 * continue the request goes into the shared payment context and the disclosure task registers it.
 */
public class PaypalNewPaymentFragment extends MfmFragment {

    @Inject
    private PaypalSettingsHolder accountStore;

    @Inject
    private PaypalPaymentContext paymentContext;

    @Inject
    private PaypalDisclosureTask presenter;

    @InjectView(R.id.paypalAccountDropdown)
    private Dropdown<FundingAccount> accountDropdown;

    @InjectView(R.id.paypalRecipientName)
    private FloatingLabelTextInput recipientNameInput;

    @InjectView(R.id.paypalRecipientEmail)
    private FloatingLabelTextInput recipientEmailInput;

    @InjectView(R.id.paypalRecipientPhone)
    private FloatingLabelTextInput recipientPhoneInput;

    @InjectView(R.id.paypalAmount)
    private MoneyFloatingLabelTextInput amountInput;

    @InjectView(R.id.paypalPaymentTypeGroup)
    private RadioGroup paymentTypeGroup;

    @InjectView(R.id.paypalMemo)
    private FloatingLabelTextInput memoInput;

    @InjectView(R.id.paypalFeeDescription)
    private TextView feeDescriptionText;

    @InjectView(R.id.continueButton)
    private Button continueButton;

    public PaypalNewPaymentFragment() {
        super(R.layout.paypal_new_payment_fragment, UiRegionRegistry.payPalNewPaymentRegion);
    }

    @Override
    protected void onViewReady(View view) {
        // Dropdown rows get their text from FundingAccountRenderer.
        accountDropdown.setAdjusterClass(FundingAccountRenderer.class);
        ViewListeners.setOnClickListener(continueButton, this::submit);
    }

    @Override
    protected void onPrepareModel() {
        // While the holder still has a load pending the dropdown shows its loading state, and its
        // items are set from whatever accounts the holder has now.
        accountDropdown.setLoading(accountStore.hasPending());
        accountDropdown.setItems(accountStore.accounts);
        // When no fee is charged, null is passed instead of the description.
        AndroidUtils.setTextAndVisibility(feeDescriptionText,
                accountStore.feeCharged ? accountStore.feeDescription : null, feeDescriptionText);
    }

    private void submit() {
        // An invalid form stops here, and the request already in the context stays as it was.
        if (!validate()) {
            return;
        }
        PaymentRequest request = new PaymentRequest();
        request.account = accountDropdown.getSelectedItem();
        request.recipientName = StringUtils.trimToNull(recipientNameInput.getEditableText().toString());
        request.recipientEmail = StringUtils.trimToNull(recipientEmailInput.getEditableText().toString());
        request.recipientPhone = StringUtils.trimToNull(recipientPhoneInput.getEditableText().toString());
        request.amount = amountInput.getAmount();
        // Any checked button other than the personal one yields GOODS_OR_SERVICE. So does no
        // checked button, for which the group returns -1.
        request.paymentType = paymentTypeGroup.getCheckedRadioButtonId() == R.id.paypalPaymentTypePersonal
                ? PaymentType.PERSONAL : PaymentType.GOODS_OR_SERVICE;
        request.memo = StringUtils.trimToNull(memoInput.getEditableText().toString());
        // This replaces any earlier request in the shared context. It must happen before reload,
        // or the task would see the previous payment.
        paymentContext.paymentInfo = request;
        presenter.reload();
    }

    /**
     * The account, a positive amount and an email or phone are required.
     */
    private boolean validate() {
        // All three checks always run and are combined only at the end, so every invalid field
        // shows its error at once.
        boolean valid = accountDropdown.requireSelection(R.string.msgPleaseChooseAccount);
        BigDecimal amount = amountInput.getAmount();
        // A null, zero or negative amount such as -5 fails; 0.01 passes.
        boolean amountValid = amount != null && amount.signum() > 0;
        amountInput.setError(amountValid ? null : ResourceUtils.getText(R.string.msgInvalidAmount));
        amountInput.setErrorEnabled(!amountValid);
        // Either contact is enough. When both are blank, the error appears on the email field
        // only.
        boolean contactValid = StringUtils.isNotBlank(recipientEmailInput.getEditableText())
                || StringUtils.isNotBlank(recipientPhoneInput.getEditableText());
        recipientEmailInput.setError(contactValid ? null : ResourceUtils.getText(R.string.paypalRecipientContactRequired));
        recipientEmailInput.setErrorEnabled(!contactValid);
        return valid && amountValid && contactValid;
    }

    private static class FundingAccountRenderer extends DefaultItemRenderer<FundingAccount> {
        @Inject
        private AccountsService accountsService;

        @Override
        public CharSequence toText(FundingAccount fundingAccount) {
            // Looked up by ID and type; when the service has no such account, the raw ID is shown
            // instead of a formatted title.
            Account account = accountsService.getAccount(fundingAccount.id, fundingAccount.type);
            return account == null ? fundingAccount.id : JavaScriptAccountFormatter.formatTitle(account);
        }
    }
}
