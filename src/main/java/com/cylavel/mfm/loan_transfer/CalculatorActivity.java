/*
 * Runs a loan transfer savings calculator: the user picks a loan type and an account and enters an
 * amount, interest rate and monthly payment. A ProfitCalculator loader then fetches the new
 * payment and savings from LoanTransferService. Text watchers and dropdown listeners push each
 * change into the calculator's request, which is sent only once all five inputs are set.
 * onRefreshData shows the loaded accounts and loan types, the result or the error. The transfer
 * button validates and finishes with RESULT_OK, back navigation finishes with RESULT_CANCELED, and
 * both return the chosen loan type, amount and account.
 */
package com.cylavel.mfm.loan_transfer;

import android.content.Intent;
import android.text.Editable;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.lang.NumberUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.loan_transfer.json.LoanType;
import com.cylavel.mfm.loan_transfer.json.ProfitItem;
import com.cylavel.mfm.loan_transfer.json.ProfitRequest;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.PrefixedEditText;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CalculatorActivity extends MfmActivity {
    @InjectView(R.id.spinner_from_account)
    private Dropdown<LoanType> loanTypeDropdown;
    @InjectView(R.id.input_value_amount)
    private MoneyFloatingLabelTextInput amountInput;
    @InjectView(R.id.input_label_ir)
    private TextView interestRateLabel;
    @InjectView(R.id.input_value_ir)
    private PrefixedEditText interestRateInput;
    @InjectView(R.id.accountTransferToDropdown)
    private Dropdown<AccountItem> accountDropdown;
    @InjectView(R.id.newPaymentField)
    private TextView newPaymentView;
    @InjectView(R.id.savingField)
    private TextView savingView;

    @InjectView(R.id.input_label_payment)
    private TextView paymentLabel;
    @InjectView(R.id.input_value_payment)
    private PrefixedEditText paymentInput;

    @InjectView(R.id.termsLabel)
    private Footer termsFooter;
    @InjectView(R.id.button_transfer)
    private Button transferButton;

    @Inject
    private SessionConfig iwsService;
    @Inject
    private LoanTransferService loanTransferService;

    /**
     * Created only on first create in updateVisibility; the watchers and listeners wired there
     * call into it.
     */
    @RecordManaged
    private ProfitCalculator profitCalculator;


    /**
     * Keeps the latest calculator inputs in request and fetches a ProfitItem for them. Each setter
     * changes request only on a real change and then calls scheduleRefresh, so a repeated
     * identical value does not trigger a fetch.
     */
    private static class ProfitCalculator extends ResourceLoader {
        final ProfitRequest request = new ProfitRequest();
        ProfitItem profitItem;
        @Inject
        LoanTransferService loanService;
        /**
         * A delayed reload queued while a fetch is in progress; a newer change cancels it and
         * queues another.
         */
        ScheduledFuture<?> pendingRefresh;

        @Override
        protected void onLoadBody() {
            // Stores the service's answer, which onRefreshData reads once the loader reports it is
            // finished.
            profitItem = loanService.fetchProfit(request);
        }

        void setLoanType(LoanType value) {
            // This is a reference comparison, so reselecting the same LoanType object is ignored.
            if (value == request.loanType)
                return;
            request.loanType = value;
            scheduleRefresh();
        }

        void updateInputs(double amount, double interestRate, double monthlyPayment) {
            // Doubles are compared with !=, so 1500 typed again as 1500.0 counts as unchanged and
            // no refresh is scheduled.
            boolean updated = false;
            if (amount != request.amount) {
                request.amount = amount;
                updated = true;
            }
            if (interestRate != request.interestRate) {
                request.interestRate = interestRate;
                updated = true;
            }
            if (monthlyPayment != request.monthlyPayment) {
                request.monthlyPayment = monthlyPayment;
                updated = true;
            }

            if (updated) {
                scheduleRefresh();
            }
        }

        void setAccountId(String accountId) {
            // accountId must be non-null here, because equals is called on it.
            if (accountId.equals(request.accountId))
                return;
            request.accountId = accountId;
            scheduleRefresh();
        }

        private void scheduleRefresh() {
            // Zero or null in any field means the input is missing. An empty or unparsable text
            // field arrives as 0.0, so no fetch happens until all five inputs have values.
            if (request.loanType == null
                    || request.amount == 0
                    || request.interestRate == 0
                    || request.monthlyPayment == 0
                    || request.accountId == null) {
                return;
            }

            // While a fetch runs, changes are debounced: a queued reload is cancelled without
            // interrupting it if it has started, and a new one is set for one second later.
            if (isLoading()) {
                if (pendingRefresh != null)
                    pendingRefresh.cancel(false);
                pendingRefresh = MfmApp.scheduledThreadPool.schedule(this::reload, 1000, TimeUnit.MILLISECONDS);
            } else {
                // Otherwise both result views show the loading text at once, and getLatest starts
                // the fetch for the current request.
                CalculatorActivity activity = (CalculatorActivity) ResourceUtils.getCurrentActivity();
                activity.newPaymentView.setText(R.string.loanTransferLoading);
                activity.savingView.setText(R.string.loanTransferLoading);
                getLatest();
            }
        }
    }

    public CalculatorActivity() {
        super(UiRegionRegistry.loanTransferCalculatorRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.lt_calculator_activity);
        setTitle(R.string.titleSavingsCalculator);

        CalculatorActivity This = this;
        // The button goes through validation, and only valid inputs finish with RESULT_OK.
        ViewListeners.setOnClickListener(transferButton, () -> This.returnInputsIfValid());

        // One watcher serves all three numeric fields and always sends all three current values,
        // parsing empty or non-numeric text as 0.0. For example, amount 1500, an empty rate and
        // payment 200 send (1500, 0, 200), which scheduleRefresh ignores.
        SimpleTextWatcher calcInputWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                profitCalculator.updateInputs(
                        ObjectUtils.defaultIfNull(NumberUtils.parseDoubleOrNull(CalculatorActivity.this.amountInput.getEditableText()), 0.0d),
                        ObjectUtils.defaultIfNull(NumberUtils.parseDoubleOrNull(CalculatorActivity.this.interestRateInput.getText()), 0.0d),
                        ObjectUtils.defaultIfNull(NumberUtils.parseDoubleOrNull(CalculatorActivity.this.paymentInput.getText()), 0.0d));
            }
        };
        ViewListeners.addTextWatcher(paymentInput, calcInputWatcher);
        ViewListeners.addTextWatcher(amountInput.getEditText(), calcInputWatcher);
        ViewListeners.addTextWatcher(interestRateInput, calcInputWatcher);

        // Clears the amount error as soon as the text becomes a valid amount of at least one cent;
        // it never sets the error, which is left to validateInputs.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String value = TextUtil.toStringOrEmpty(CalculatorActivity.this.amountInput.getEditableText());
                if (MfmUtils.isAmountFormat(value) && MfmUtils.isAtLeastOneCent(value))
                    CalculatorActivity.this.amountInput.setError(null);
            }
        }, new TextInputLayout[]{amountInput});

        accountDropdown.setAdjusterClass(AccountDropdownAdjuster.class);
        accountDropdown.setOnSelectionChangedListener(this::onAccountSelected);
        MfmApp.localizeDropdown(accountDropdown);

        loanTypeDropdown.setAdjusterClass(LoanTypeDropdownAdjuster.class);
        loanTypeDropdown.setOnSelectionChangedListener(this::onLoanTypeSelected);

        MfmUtils.setFooterTextWithStyle(termsFooter, MfmUtils.formatLinkText(
                (CharSequence) ResourceUtils.getString(R.string.labelTransferNote),
                iwsService.settings.footer),
                null,
                R.style.Body1_TextPrimaryOnBackground);

        // Loads accounts and loan types and creates the calculator only on the first creation of
        // the screen.
        if (isFirstCreate()) {
            loanTransferService.accountsLoader.getOrLoad();
            loanTransferService.loanTypesLoader.getOrLoad();

            profitCalculator = new ProfitCalculator();
        }

        ViewCompat.setImportantForAccessibility(interestRateLabel, 2);
        ViewCompat.setImportantForAccessibility(paymentLabel, 2);
    }

    private void returnInputsIfValid() {
        if (!validateInputs())
            return;

        returnInputs(true);
    }

    private void onAccountSelected(AccountItem item) {
        if (item != null) {
            // setAccountId schedules a profit refresh when the account differs from the one
            // already in the request.
            profitCalculator.setAccountId(accountDropdown.getSelectedItem().id);
            ViewAnalytics.trackAccountSelection(item);
        }
    }

    private void onLoanTypeSelected(LoanType loanType) {
        // Passes the dropdown's current selection instead of the callback argument.
        profitCalculator.setLoanType(loanTypeDropdown.getSelectedItem());
    }

    @Override
    protected void onRefreshData() {
        accountDropdown.setItems(loanTransferService.accounts);
        accountDropdown.setLoading(loanTransferService.accountsLoader.isLoading());
        // The accounts error is always checked, while the loan types error below is shown only
        // when accounts loaded without error, so when both loads fail only the accounts error
        // appears.
        showRequestError(loanTransferService.accountsLoader, R.string.msgLoadAccountError);

        loanTypeDropdown.setItems(loanTransferService.loanTypes);
        loanTypeDropdown.setLoading(loanTransferService.loanTypesLoader.isLoading());

        if (loanTransferService.accountsLoader.getLastError() == null) {
            showRequestError(loanTransferService.loanTypesLoader, R.string.msgLoadLoanTypeError);
        }

        // A finished result takes precedence; an error is shown once, only when no result is finished.
        if (profitCalculator.isFinished()) {
            showProfit(profitCalculator.profitItem);
        } else if (profitCalculator.getLastError() != null) {
            showError(profitCalculator.getLastError());
            profitCalculator.clearError();
        }
    }

    private void showProfit(ProfitItem profitItem) {
        String paymentValue = MfmUtils.toCurrencyString(profitItem.monthlyPayment);
        newPaymentView.setText(paymentValue);

        // A missing totalSavings counts as zero, and only a positive amount is shown as currency,
        // so 0 or -12.50 shows the no-savings text.
        BigDecimal savingValue = profitItem.totalSavings == null ? BigDecimal.ZERO : profitItem.totalSavings;
        if (BigDecimal.ZERO.compareTo(savingValue) < 0) {
            savingView.setText(MfmUtils.toCurrencyString(savingValue));
        } else {
            savingView.setText(R.string.loanTransferNoSavings);
        }

        // Both results are set to the primary text color each time a profit is shown.
        newPaymentView.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
        savingView.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
    }

    private void showError(Throwable lastError) {
        // On failure both result views show a zero amount, and then the error dialog appears.
        String zeroValue = MfmUtils.formatGroupedCurrency("0");
        newPaymentView.setText(zeroValue);
        savingView.setText(zeroValue);

        DialogBuilder.showError(lastError, null);
    }

    @Override
    protected void navigateBack() {
        // Back still returns the current inputs, but with RESULT_CANCELED and without validation.
        returnInputs(false);
    }

    private boolean validateInputs() {
        AccountItem accountItem = accountDropdown.getSelectedItem();

        boolean isAccountSelected;
        // The account check does not return early, so the amount error is also set and the user
        // sees both problems at once.
        if (accountItem == null) {
            accountDropdown.setError(ResourceUtils.getText(R.string.msgInvalidPayee));
            isAccountSelected = false;
        } else {
            isAccountSelected = true;
        }

        String amount = TextUtil.toStringOrEmpty(amountInput.getEditableText());

        boolean isAmountValid = MfmUtils.isAmountFormat(amount) && MfmUtils.isAtLeastOneCent(amount);
        // The amount error is set or cleared on every validation.
        amountInput.setError(isAmountValid ? null : ResourceUtils.getText(R.string.loanTransferMsgAmountError));

        return isAccountSelected && isAmountValid;
    }

    private void returnInputs(boolean isAuthorized) {
        LoanTransferInfo input = new LoanTransferInfo();
        input.loanType = loanTypeDropdown.getSelectedItem();
        String amount = TextUtil.toStringOrEmpty(amountInput.getEditableText());
        // The amount is parsed only when the field has text, so an empty field leaves input.amount
        // unset.
        if (!amount.isEmpty()) {
            input.amount = NumberUtils.parseBigDecimal(amount);
        }

        Intent data = new Intent();
        AndroidUtils.putExtra(data, LoanTransferTabsActivity.infoExtraKey, input);
        AndroidUtils.putExtra(data, LoanTransferTabsActivity.accountExtraKey, accountDropdown.getSelectedItem());

        // The caller tells a confirmed transfer from a back press by this result code; both carry
        // the same extras.
        int result = isAuthorized ? RESULT_OK : RESULT_CANCELED;
        setResult(result, data);
        finish();
    }
}
