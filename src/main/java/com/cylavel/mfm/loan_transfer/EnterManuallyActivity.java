/*
 * Collects the details of a manual balance transfer and hands them to LoanTransferConfirmActivity.
 * The details are the amount, institution name and address, an optional phone, the account number
 * typed twice, the loan type, an optional card number and a destination account. updateVisibility
 * builds the form, prefills it from a LoanTransferInfo extra on first creation and starts the
 * account and loan-type loaders. onRefreshData fills both dropdowns once loading ends. Validation
 * stays silent until Continue sets submitRequested; from then on each text change reruns
 * validateInputs without moving focus, while submitIfValid reruns it with focus moves and, if
 * everything passes, builds a fresh LoanTransferInfo for the confirm screen.
 */
package com.cylavel.mfm.loan_transfer;

import android.text.Editable;
import android.view.View;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.PhoneNumberFormatter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.loan_transfer.json.LoanType;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.UsaStatesSupportUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EnterManuallyActivity extends MfmActivity {
    public EnterManuallyActivity() {
        super(UiRegionRegistry.enterManuallyRegion);
    }

    @InjectView(R.id.amount)
    private MoneyFloatingLabelTextInput amountInput;

    @InjectView(R.id.institutionName)
    private FloatingLabelTextInput institutionNameInput;

    @InjectView(R.id.department)
    private FloatingLabelTextInput departmentInput;

    @InjectView(R.id.street)
    private FloatingLabelTextInput streetInput;

    @InjectView(R.id.city)
    private FloatingLabelTextInput cityInput;

    @InjectView(R.id.state)
    private SelectableClearableAutoCompleteTextInput stateInput;

    @InjectView(R.id.zip)
    private FloatingLabelTextInput zipInput;

    @InjectView(R.id.phone)
    private FloatingLabelTextInput phoneInput;

    @InjectView(R.id.accountNumber)
    private FloatingLabelTextInput accountNumberInput;

    @InjectView(R.id.confirmAccountNumber)
    private FloatingLabelTextInput confirmAccountNumberInput;

    @Inject
    private SessionConfig iwsSettings;

    @InjectView(R.id.account)
    private Dropdown<AccountItem> accountSpinner;

    @Inject
    private LoanTransferService loanTransferService;

    @InjectView(R.id.fromAccount)
    private Dropdown<LoanType> loanTypeSpinner;

    @InjectView(R.id.cardNumber)
    private FloatingLabelTextInput cardNumberInput;

    @InjectView(R.id.continueButton)
    private View continueButton;

    /**
     * Stays false until the first Continue click. While it is false validateInputs reports the
     * form as valid, so no field shows an error before the user first tries to submit.
     */
    @RecordManaged
    private boolean submitRequested;

    /**
     * Pending destination account taken from the launching extra; onRefreshData selects it once
     * the accounts have loaded and then clears it, so it is applied a single time.
     */
    @RecordManaged
    private AccountItem selectedDestinationAccount;

    /**
     * Pending loan type taken from the launching extra. It decides the first card-number
     * visibility, and onRefreshData selects it in the loan-type dropdown once those have loaded
     * and then clears it.
     */
    @RecordManaged
    private LoanType selectedLoanType;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.lt_enter_manually_activity);

        setTitle(R.string.loanTransferTransferBalanceTitle);

        AndroidUtils.setVisible(phoneInput, iwsSettings.config.phoneEnabled);
        stateInput.setAutocompleteValues(UsaStatesSupportUtils.stateLabelsView);
        accountSpinner.setAdjusterClass(AccountDropdownAdjuster.class);
        accountSpinner.equivalence = AccountItem.EQUIVALENCE;

        // Prefilling and starting the loaders happen only on first creation, so they are not
        // repeated when the activity is recreated.
        if(isFirstCreate()) {
            LoanTransferInfo extra = (LoanTransferInfo) this.getExtra(LoanTransferTabsActivity.infoExtraKey);
            if(extra != null) {
                amountInput.setText(MfmUtils.toTwoDecimalString(extra.amount));
                institutionNameInput.setText(extra.fiName);
                departmentInput.setText(extra.department);
                streetInput.setText(extra.streetAddress);
                cityInput.setText(extra.city);
                // The stored state is shown through withStateName, and submitIfValid reads it back
                // with getMatchingValue rather than as raw text.
                stateInput.setText(UsaStatesSupportUtils.withStateName(extra.state));
                zipInput.setText(extra.zip);
                phoneInput.setText(extra.phone);
                accountNumberInput.setText(extra.accountNumber);
                // The confirmation field receives the same number, so a prefilled form passes the
                // equality check in validateInputs without retyping.
                confirmAccountNumberInput.setText(extra.accountNumber);
                selectedDestinationAccount = (AccountItem) this.getExtra(LoanTransferTabsActivity.accountExtraKey);
                selectedLoanType = extra.loanType;
                cardNumberInput.setText(extra.cardNumber);
            }

            loanTransferService.accountsLoader.start();
            loanTransferService.loanTypesLoader.start();
        }

        // Sets the initial card-number visibility: shown only when card numbers are enabled in the
        // session config and the pending loan type is CREDIT_CARD. If selectedLoanType is already
        // null at this point, the field starts hidden; after that the dropdown's selection
        // listener drives it.
        AndroidUtils.setVisible(cardNumberInput,
                iwsSettings.config.cardNumber.enabled && selectedLoanType == LoanType.CREDIT_CARD);
        ViewListeners.addTextWatcher(amountInput.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                revalidate();
            }
        });
        if(iwsSettings.config.phoneEnabled) {
            ViewListeners.addTextWatcher(phoneInput.getEditText(), new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    revalidate();
                }
            });
        }
        // Every other text field revalidates on change, including the card number, which
        // validateInputs skips while it is hidden.
        FloatingLabelTextInput[] textInputsToWatch = {
                institutionNameInput, departmentInput, streetInput, stateInput, cityInput, zipInput,
                accountNumberInput, confirmAccountNumberInput, cardNumberInput};
        for(FloatingLabelTextInput textInput : textInputsToWatch) {
            ViewListeners.addTextWatcher(textInput.getEditText(), new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    revalidate();
                }
            });
        }

        loanTypeSpinner.setAdjusterClass(LoanTypeDropdownAdjuster.class);

        loanTypeSpinner.setOnSelectionChangedListener(this::updateCardNumberVisibility);
        ViewListeners.setOnClickListener(continueButton, this::onContinueClicked);

        ViewListeners.addTextWatcher(zipInput.getEditText(), PhoneNumberFormatter.DASH_AFTER_FOUR);
    }

    /**
     * Receives the newly selected loan type. The card field is shown only for CREDIT_CARD with
     * card numbers enabled, and it is given focus as it appears so it is the next thing filled in.
     */
    private void updateCardNumberVisibility(LoanType selectedLoanType) {
        boolean visible = iwsSettings.config.cardNumber.enabled && selectedLoanType == LoanType.CREDIT_CARD;
        AndroidUtils.setVisible(cardNumberInput, visible);
        if(visible)
            MfmUtils.requestFocusUnlessTalkback(cardNumberInput);
    }

    /**
     * Arms validation before submitting, so the first click both reports every error and lets the
     * text watchers keep those errors current from then on.
     */
    private void onContinueClicked() {
        submitRequested = true;
        submitIfValid();
    }

    @Override
    protected void onRefreshData() {
        accountSpinner.setLoading(loanTransferService.accountsLoader.isLoading());
        showRequestError(loanTransferService.accountsLoader, R.string.msgLoadAccountError);
        // The items and the pending selection are applied once the load has finished. The pending
        // selection is cleared after its first use, so later refreshes do not override the user's choice.
        if(!loanTransferService.accountsLoader.isLoading() && loanTransferService.accountsLoader.isLoaded()) {
            accountSpinner.setItems(loanTransferService.accounts);
            if(selectedDestinationAccount != null) {
                accountSpinner.setSelectedItem(selectedDestinationAccount);
                selectedDestinationAccount = null;
            }
        }

        loanTypeSpinner.setLoading(loanTransferService.loanTypesLoader.isLoading());
        // The loan-type error is shown only when the account load has no failure, so if both loads
        // fail the user sees just the account error.
        if(loanTransferService.accountsLoader.getFailure() == null)
            showRequestError(loanTransferService.loanTypesLoader, R.string.msgLoadLoanTypeError);
        if(!loanTransferService.loanTypesLoader.isLoading() && loanTransferService.loanTypesLoader.isLoaded()) {
            loanTypeSpinner.setItems(loanTransferService.loanTypes);
            if(selectedLoanType != null) {
                loanTypeSpinner.setSelectedItem(selectedLoanType);
                selectedLoanType = null;
            }
        }

        // Rechecks the form after the dropdowns may have changed, for example so the amount limit
        // follows a newly loaded account; this has no effect before the first Continue click.
        revalidate();
    }

    private void revalidate() {
        validateInputs(false);
    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields get their
     * errors together. With showError true, each failing check asks for focus in turn, so the
     * field checked last among the failures ends up focused. For example, with an empty city and
     * an empty amount, the amount field wins. With showError false (text watchers and refreshes)
     * errors update but focus stays where it is.
     */
    private boolean validateInputs(boolean showError) {
        if(!submitRequested)
            return true;

        boolean valid = true;

        Object sourceAccount = accountSpinner.getSelectedItem();
        if(sourceAccount == null) {
            accountSpinner.setError(ResourceUtils.getString(R.string.msgInvalidDestinationAccount));
            valid = false;
        }

        if(loanTypeSpinner.getSelectedItem() == null) {
            loanTypeSpinner.setError(ResourceUtils.getString(R.string.msgInvalidSourceAccount));
            valid = false;
        }

        if(!MfmUtils.validateRequired(confirmAccountNumberInput)) {
            if(showError)
                MfmUtils.requestFocusUnlessTalkback(confirmAccountNumberInput.getEditText());

            valid = false;
        }

        if(!MfmUtils.validateRequired(accountNumberInput)) {
            if(showError)
                MfmUtils.requestFocusUnlessTalkback(accountNumberInput.getEditText());

            valid = false;
        }

        // Runs even when both fields are empty; the required checks above already flag that case.
        if(!LangUtils.toStringEquals(accountNumberInput.getEditableText(), confirmAccountNumberInput.getEditableText())) {
            confirmAccountNumberInput.setError(ResourceUtils.getString(R.string.msgAccountNumbersMustBeTheSame));
            valid = false;
        }

        if (!validatePhone()) {
            if(showError)
                MfmUtils.requestFocusUnlessTalkback(phoneInput.getEditText());

            valid = false;
        }

        if(!MfmUtils.validatePostalCode(zipInput)) {
            if(showError)
                MfmUtils.requestFocusUnlessTalkback(zipInput.getEditText());

            valid = false;
        }

        // The state text must resolve to a known state name, otherwise the required-field message
        // is set. Unlike the neighbouring checks, this one clears its own error when it passes.
        if(UsaStatesSupportUtils.toStateName(stateInput.getEditableText().toString()) == null) {
            stateInput.setError(ResourceUtils.getString(R.string.msgRequiredField));
            if(showError)
                MfmUtils.requestFocusUnlessTalkback(stateInput);

            valid = false;
        }
        else {
            stateInput.clearError();
        }

        // City, street, department and institution name are all required; the loop order only
        // decides which of them takes focus when several are empty.
        for(FloatingLabelTextInput textInput : new FloatingLabelTextInput[] {
                cityInput, streetInput, departmentInput, institutionNameInput, }) {
            if(!MfmUtils.validateRequired(textInput)) {
                if (showError)
                    MfmUtils.requestFocusUnlessTalkback(textInput.getEditText());

                valid = false;
            }
        }

        if(!validateAmount()) {
            if(showError)
                MfmUtils.requestFocusUnlessTalkback(amountInput.getEditText());

            valid = false;
        }

        // The card number counts only while its field is visible, so for loan types other than
        // CREDIT_CARD anything left in the hidden field is ignored; the configured
        // strictValidation flag is passed to the check.
        if(AndroidUtils.isVisible(cardNumberInput) &&
                !MfmUtils.validateCardNumber(cardNumberInput, iwsSettings.config.cardNumber.strictValidation)) {
            if(showError)
                MfmUtils.requestFocusUnlessTalkback(cardNumberInput);

            valid = false;
        }

        return valid;
    }

    /**
     * Nothing is built or launched unless every check passes. Phone is sent as null when phone
     * entry is disabled and the card number as null when its field is hidden. The selected account
     * travels as its own extra next to the LoanTransferInfo.
     */
    private void submitIfValid() {
        if(!validateInputs(true))
            return;

        LoanTransferInfo info = new LoanTransferInfo();
        info.amount = amountInput.getAmount();
        info.fiName = institutionNameInput.getEditableText().toString();
        info.department = departmentInput.getEditableText().toString();
        info.streetAddress = streetInput.getEditableText().toString();
        info.city = cityInput.getEditableText().toString();
        info.state = stateInput.getMatchingValue();
        info.zip = zipInput.getEditableText().toString();
        info.phone = iwsSettings.config.phoneEnabled ? phoneInput.getEditableText().toString() : null;
        info.accountNumber = accountNumberInput.getEditableText().toString();
        info.loanType = loanTypeSpinner.getSelectedItem();
        info.cardNumber = AndroidUtils.isVisible(cardNumberInput)
                ?cardNumberInput.getEditableText().toString()
                : null;

        ActivityLauncher.create()
                        .setTargetClass(LoanTransferConfirmActivity.class)
                        .withNamedExtra(LoanTransferTabsActivity.infoExtraKey, info)
                        .withNamedExtra(LoanTransferTabsActivity.accountExtraKey,
                                accountSpinner.getSelectedItem())
                        .launchForDefaultResult();
    }

    /**
     * First requires a well-formed amount, then caps it at the selected account's available
     * amount. Example: with 250.00 available, 250.00 passes while 250.01 fails with a message
     * quoting 250.00 as currency. With no account selected, only the format is checked.
     */
    private boolean validateAmount() {
        if(!MfmUtils.isValidMoneyInput(amountInput))
            return false;

        AccountItem selectedAccount = accountSpinner.getSelectedItem();
        if(selectedAccount != null && amountInput.getAmount().compareTo(selectedAccount.availableAmount) > 0) {
            amountInput.setError(MfmApp.getString(R.string.loanTransferMsgTransferLimitOverdraft,
                    "availableBalanceTransfer", MfmUtils.toCurrencyString(selectedAccount.availableAmount)));
            return false;
        }

        return true;
    }

    /**
     * Always passes when phone entry is disabled. Otherwise the field must be filled and hold
     * exactly 10 characters of raw text, so 5551234567 passes while 555-123-4567, at 12
     * characters, fails.
     */
    private boolean validatePhone() {
        if (!iwsSettings.config.phoneEnabled)
            return true;

        if (!MfmUtils.validateRequired(phoneInput))
            return false;

        if (phoneInput.getEditableText().length() != 10) {
            phoneInput.setError(ResourceUtils.getString(R.string.loanTransferWrongPhone));
            return false;
        }
        return true;
    }
}
