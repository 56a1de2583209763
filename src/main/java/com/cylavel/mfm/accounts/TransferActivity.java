/*
 * Base screen for moving money between two accounts chosen in a "from" and a "to" dropdown, with
 * subclasses supplying the account loading, amount check and transfer call. updateVisibility
 * builds the form, hides the secondary inputs, wires filters and listeners and then calls
 * loadAccounts. Choosing a destination drives updateSecondaryFields, which shows the account
 * number, recipient, share/loan id or savings/checking inputs for the "another" label entries.
 * Validation stays silent until the first submit sets validationEnabled; after that every text
 * change re-runs setVideoEnabled without moving focus, and submit runs it with focus moves before
 * performTransfer.
 */
package com.cylavel.mfm.accounts;

import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AppSettingsStore;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.iws.IwsShareAccountSelectionMethod;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.user_settings.json.TransferSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.RegexInputFilter;
import com.cylavel.mfm.voice_assistant.VoiceAssistantHelper;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * FT and TT are the item types of the source and destination dropdowns; those items may be Account
 * objects or one of the label strings below.
 */
public abstract class TransferActivity<FT, TT> extends MfmActivity {

    /**
     * Generated once per class load; TransferConfirmActivity reads its AccountItem2 extra under
     * this key.
     */
    static final String activityKey = LangUtils.newToken();
    /**
     * Dropdown entries equal to these strings stand for a destination typed in by the user, tested
     * with isAnotherAccountType.
     */
    static final String anotherShareLabel = ResourceUtils.getString(R.string.labelAnotherShare);
    static final String anotherLoanLabel = ResourceUtils.getString(R.string.labelAnotherLoan);
    static final String anotherMemberLabel = ResourceUtils.getString(R.string.transfer_AnotherMember);

    static final Object lock = new Object();

    @InjectView(R.id.submitButton)
    private Button submitButton;

    @InjectView(R.id.regdCountTextView)
    private TextView regdCountTextView;

    @InjectView(R.id.regdCountDescriptionTextView)
    private TextView regdCountDescriptionTextView;

    @Inject SessionConfig settingsProvider;
    @Inject FeatureSettingsRegistry2 featureManager;
    @Inject AccountsService helper;

    @Inject protected AppSettingsStore accountFilter;

    @InjectView(R.id.shareOrLoanIdEditText) FloatingLabelTextInput shareOrLoanIdInput;
    @InjectView(R.id.accountNumberEditText) FloatingLabelTextInput accountNumberInput;
    @InjectView(R.id.accountFromDetailsTextView) TextView accountFromDetailsView;
    @InjectView(R.id.accountToDetailsTextView) TextView accountToDetailsView;
    @InjectView(R.id.chkSavRadioGroup) RadioGroup savingsCheckingGroup;
    @InjectView(R.id.recipientNameEditText) FloatingLabelTextInput recipientNameInput;

    @InjectView(R.id.amountEditText) MoneyFloatingLabelTextInput amountInput;
    @InjectView(R.id.memoEditText) FloatingLabelTextInput memoInput;
    @InjectView(R.id.otherAmount2Field) MoneyFloatingLabelTextInput otherAmountInput;
    @InjectView(R.id.fromDropdown) Dropdown<FT> fromDropdown;
    @InjectView(R.id.toDropdown) Dropdown<TT> toDropdown;

    /**
     * False until the first submit, so setVideoEnabled returns true early and no errors appear
     * while the user is still filling the form.
     */
    @RecordManaged boolean validationEnabled;

    protected TransferSettings transferSettings;

    @InjectView(R.id.footer)
    private Footer footer;

    public TransferActivity() {
        super(UiRegionRegistry.transferRegion, new Options().setAppBarVisible(true));
    }

    @Override
    protected final void updateVisibility() {
        setContentView(R.layout.transfer_activity);
        setTitle(R.string.titleTransferActivity);

        // Loaded before updateRegDCount is called further down, which reads it.
        transferSettings = featureManager.getFeatureSettingsFor(InternalFeature.TRANSFER).transferSettings;

        // Secondary inputs start hidden; updateSecondaryFields shows them once an "another"
        // destination is chosen.
        savingsCheckingGroup.setVisibility(View.GONE);

        accountNumberInput.setVisibility(View.GONE);

        shareOrLoanIdInput.setVisibility(View.GONE);

        if (settingsProvider.transferConfig.options.numericEntry) {
            shareOrLoanIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        recipientNameInput.setVisibility(View.GONE);

        // Each dropdown hides whatever the other has selected, so the same item cannot be chosen
        // as both source and destination.
        fromDropdown.addFilter(this::isFromOptionAllowed);
        toDropdown.addFilter(this::isToOptionAllowed);

        ViewListeners.setOnClickListener(submitButton, this::onSubmitClicked);

        MfmUtils.setFooterText(footer, settingsProvider.disclaimer.footerText.footerTitle, settingsProvider.disclaimer.footerText.footerBody);

        // Any edit in these inputs re-runs validation, which has no visible effect before the
        // first submit.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                revalidate();
            }
        }, otherAmountInput, amountInput, accountNumberInput, recipientNameInput, shareOrLoanIdInput);

        // The memo uses the same two regex resources that validateMemo and setVideoEnabled check
        // against.
        RegexInputFilter.apply(memoInput.getEditText(),
                this::clearMemoError, this::validateMemo, true,
                ResourceUtils.getString(R.string.transfersMemoValidationCharactersRegex),
                ResourceUtils.getString(R.string.transfersMemoValidationLengthRegex));

        ViewListeners.setOnFocusChangeListener(memoInput.getEditText(), this::onMemoFocusChanged);

        updateRegDCount(getSourceAccount());

        registerOffsetViews(submitButton);

        // Called last so the dropdown filters and listeners are in place before accounts arrive.
        loadAccounts();
    }

    private boolean isFromOptionAllowed(Object o) {
        return !o.equals(toDropdown.getSelectedItem());
    }

    private boolean isToOptionAllowed(Object o) {
        return !o.equals(fromDropdown.getSelectedItem());
    }

    private void onSubmitClicked() {
        validationEnabled = true;
        validateAndTransfer();
    }

    private void clearMemoError() {
        memoInput.clearError();
    }

    /**
     * Both patterns must match the whole text; a memo that breaks both rules gets one combined
     * message, and one that passes both leaves errorMessage null, which turns the error off.
     */
    private void validateMemo(CharSequence charsequence) {
        String charValidationMsg = null;
        String lengthValidationMsg = null;
        if (!LangUtils.compilePattern(ResourceUtils.getString(R.string.transfersMemoValidationCharactersRegex)).matcher(charsequence).matches()) {
            charValidationMsg = ResourceUtils.getString(R.string.transfersMemoValidationCharactersErrorMsg);
        }
        if (!LangUtils.compilePattern(ResourceUtils.getString(R.string.transfersMemoValidationLengthRegex)).matcher(charsequence).matches()) {
            lengthValidationMsg = ResourceUtils.getString(R.string.transfersMemoValidationLengthErrorMsg);
        }
        // When both checks fail, the two messages are combined into one
        String errorMessage = charValidationMsg != null && lengthValidationMsg != null
                ? MfmApp.getString(R.string.memoValidationCharactersAndLengthErrorMsg,
                "msg1", charValidationMsg,
                "msg2", lengthValidationMsg)
                : charValidationMsg != null
                ? charValidationMsg
                : lengthValidationMsg;
        memoInput.setErrorEnabled(errorMessage != null);
        memoInput.setError(AndroidUtils.fromHtml(errorMessage));
    }

    /**
     * The memo error is cleared only when ViewScope reports it is not active.
     */
    private void onMemoFocusChanged() {
        if (!ViewScope.isActive()) {
            memoInput.clearError();
        }
    }

    @Override
    protected final void onRefreshData() {
        updateAccounts();
        revalidate();
    }

    abstract void updateAccounts();

    /**
     * Compares by label string, so an Account object or null always gives false.
     */
    static boolean isAnotherAccountType(Object account) {
        return anotherShareLabel.equals(account)
                || anotherLoanLabel.equals(account)
                || anotherMemberLabel.equals(account);
    }

    /**
     * Both RegD views are hidden when the feature is off; otherwise they are shown only for a
     * non-null account that carries a count, such as a source account with count 3 formatting
     * transferRegDCount with 3.
     */
    void updateRegDCount(Account account) {
        boolean visible = false;
        if (!transferSettings.isRegDEnabled) {
            AndroidUtils.setVisible(regdCountTextView, false);
            AndroidUtils.setVisible(regdCountDescriptionTextView, false);
            return;
        }
        if (account != null && account.getRegDCount() != null) {
            regdCountTextView.setText(getString(R.string.transferRegDCount, account.getRegDCount()));
            visible = true;
        }
        AndroidUtils.setVisible(regdCountTextView, visible);
        AndroidUtils.setVisible(regdCountDescriptionTextView, visible);

    }

    /**
     * Null or a regular account hides the id input; an "another share" entry gets an optional or
     * required share id hint from the configured selection method, "another loan" gets the loan
     * hint, and "another member" keeps whatever hint was set before.
     */
    private void updateShareOrLoanId(Object toAccount) {
        if (toAccount == null) {
            shareOrLoanIdInput.setVisibility(View.GONE);
        } else {
            if (isAnotherAccountType(toAccount)) {
                shareOrLoanIdInput.setVisibility(View.VISIBLE);
                if (toAccount.equals(anotherShareLabel)) {
                    if (IwsShareAccountSelectionMethod.OPTIONAL_ID == IwsShareAccountSelectionMethod.getByCaseInsensitiveName(settingsProvider.transferConfig.options.shareSelectionMethod)) {
                        shareOrLoanIdInput.setHint(ResourceUtils.getString(R.string.labelShareIdOptional));
                    } else {
                        shareOrLoanIdInput.setHint(ResourceUtils.getString(R.string.labelShareId));
                    }
                }
                if (toAccount.equals(anotherLoanLabel)) {
                    shareOrLoanIdInput.setHint(ResourceUtils.getString(R.string.labelLoanId));
                }
                revalidate();
            } else {
                shareOrLoanIdInput.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless the transfer options are enabled in the session config.
     */
    void updateSecondaryFields(Object toAccount) {
        if (!settingsProvider.transferConfig.options.enabled) {
            return;
        }

        if (!isAnotherAccountType(toAccount)) {

            updateShareOrLoanId(null);

            savingsCheckingGroup.setVisibility(View.GONE);
            accountNumberInput.setVisibility(View.GONE);
            recipientNameInput.setVisibility(View.GONE);
        } else {

            // Focus moves to the account number only when it changes from hidden to shown, so
            // repeated calls with the same destination do not pull focus back.
            if (accountNumberInput.getVisibility() != View.VISIBLE) {
                accountNumberInput.setVisibility(View.VISIBLE);
                accountNumberInput.requestFocus();
            }

            if (settingsProvider.transferConfig.options.recipientEnabled) {
                recipientNameInput.setVisibility(View.VISIBLE);
            } else {
                recipientNameInput.setVisibility(View.GONE);
            }

            // With the TYPE selection method a savings/checking choice replaces the share id
            // input; any other method shows the id input instead.
            if (anotherShareLabel.equals(toAccount)) {
                switch (IwsShareAccountSelectionMethod.getByCaseInsensitiveName(settingsProvider.transferConfig.options.shareSelectionMethod)) {
                    case TYPE:
                        updateShareOrLoanId(null);
                        savingsCheckingGroup.setVisibility(View.VISIBLE);
                        break;
                    default:
                        updateShareOrLoanId(toAccount);
                        savingsCheckingGroup.setVisibility(View.GONE);
                        break;
                }
            } else {
                updateShareOrLoanId(toAccount);
                savingsCheckingGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Label strings and any other non-Account items become null.
     */
    private static Account asAccount(Object o) {
        return o instanceof Account ? (Account) o : null;
    }

    public Account getSourceAccount() {
        return asAccount(fromDropdown.getSelectedItem());
    }

    public Account getDestinationAccount() {
        return asAccount(toDropdown.getSelectedItem());
    }

    /**
     * Passes false so errors are refreshed on screen but focus is not moved while typing.
     */
    private void revalidate() {
        setVideoEnabled(false);
    }

    /**
     * Returns true unchecked before the first submit. The amount field takes focus whenever it is
     * invalid, while the account number and memo take focus only if nothing checked before them
     * has failed; for example, with a bad amount and a blank account number focus stays on the
     * amount.
     */
    boolean setVideoEnabled(boolean showValidationErrors) {
        if (!validationEnabled) {
            return true;
        }

        boolean isValid = true;

        // The single | runs both requireSelection calls even when the first fails, so both
        // dropdowns are checked in one pass.
        if (!fromDropdown.requireSelection(R.string.msgInvalidSourceAccount)
                | !toDropdown.requireSelection(R.string.msgInvalidDestinationAccount)) {
            isValid = false;
        }

        if (!isAmountValid()) {
            if (showValidationErrors) {
                if (AndroidUtils.isVisible(amountInput)) {
                    amountInput.getEditText().requestFocus();
                } else {
                    otherAmountInput.requestFocus();
                }
            }
            isValid = false;
        }

        if (AndroidUtils.isVisible(accountNumberInput)) {
            if (!MfmUtils.validateNotBlankWithError(accountNumberInput, ResourceUtils.getText(R.string.msgEmptyAccountNumber))) {
                if (isValid && showValidationErrors) {
                    accountNumberInput.getEditText().requestFocus();
                }
                isValid = false;
            }
        }
        if (AndroidUtils.isVisible(memoInput)) {
            if (!MfmUtils.validateMemo(memoInput, R.string.transfersMemoValidationCharactersRegex, R.string.transfersMemoValidationCharactersErrorMsg,
                    R.string.transfersMemoValidationLengthRegex, R.string.transfersMemoValidationLengthErrorMsg)) {
                if (isValid && showValidationErrors) {
                    memoInput.getEditText().requestFocus();
                }
                isValid = false;
            }
        }

        return isValid;
    }

    abstract boolean isAmountValid();

    private void validateAndTransfer() {
        // Focus is moved to invalid fields only when accessibility services are off.
        boolean isFormValid = setVideoEnabled(!AccessibilityUtils.isAccessibilityEnabled());
        if (!isFormValid) {
            return;
        }

        performTransfer();
    }

    abstract void performTransfer();

    abstract void loadAccounts();

    @Nullable
    protected static Account findAccountById(Iterable<Account> accounts, @Nullable String accountId) {
        if (accountId == null) return null;

        for (Account a : accounts) {
            if (accountId.equals(a.id)) {
                return a;
            }
        }

        return null;
    }

    @Nullable
    protected Account findUniqueCounterpart(List<Account> accounts, String accountNumber, @Nullable Account exclude) {
        List<Account> visible = CollectionUtils2.filter(accounts, acc ->
            accountFilter.isAccountAllowed(acc.id)
                    && !acc.isHidden
                    && !acc.equals(exclude)
                    && VoiceAssistantHelper.matchesAccount(accountNumber, acc, settingsProvider.voiceAssistantEnabled, false)
        );

        return visible.size() == 1 ? visible.get(0) : null;
    }

}
