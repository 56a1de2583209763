/*
 * Collects bank name, routing number, account number and account type for a new external account,
 * validates them, and submits them through EftTransferManager. Fields are validated only after the
 * first tap on submit; from then on the submitted flag makes every edit re-run the matching check,
 * so errors update as the user types. A valid submission runs createExternalAccount2 in a
 * StatusDialogTask and, on success, moves on to LinkAccountSuccessActivity; on failure it shows a
 * dialog.
 */
package com.cylavel.mfm.eft;

import android.text.Editable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.Button;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LinkAccountActivity extends MfmActivity {

    @Inject
    private InstitutionSettings settings;

    @Inject
    private SessionConfig institutionInfo;

    @Inject
    private EftTransferManager transferService;

    @InjectView(R.id.bankNameField)
    private FloatingLabelTextInput bankNameField;

    @InjectView(R.id.routingNumberField)
    private FloatingLabelTextInput routingNumberField;

    @InjectView(R.id.accountNumberField)
    private FloatingLabelTextInput accountNumberField;

    @InjectView(R.id.accountTypeField)
    private Dropdown<FundAccount.Type> accountTypeField;

    @InjectView(R.id.submitButton)
    private Button submitButton;

    /**
     * Stays false until the first submit, so no errors are shown while the form is first being
     * filled in.
     */
    @RecordManaged
    private boolean submitted;

    public LinkAccountActivity() {
        super(UiRegionRegistry.linkAccountRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.eft_link_account_activity);
        setTitle(R.string.eftLinkAccountTitle);

        // Each number field accepts only the characters listed in the institution's digit
        // settings.
        routingNumberField.getEditText().setKeyListener(DigitsKeyListener.getInstance(settings.sessionConfig.eftSettings.routingNumberDigits));
        accountNumberField.getEditText().setKeyListener(DigitsKeyListener.getInstance(settings.sessionConfig.eftSettings.accountNumberDigits));
        accountTypeField.setItems(settings.fundAccountTypes);
        accountTypeField.setAdjusterClass(AccountTypeAdapter.class);

        // Bank name and account number edits both re-run the combined check, because the
        // pending-account test depends on both values.
        ViewListeners.addTextWatcher(bankNameField.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (submitted) validateBankNameAndAccountNumber();
            }
        });

        ViewListeners.addTextWatcher(routingNumberField.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (submitted) validateRoutingNumber();
            }
        });

        ViewListeners.addTextWatcher(accountNumberField.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (submitted) validateBankNameAndAccountNumber();
            }
        });

        ViewListeners.setOnClickListener(submitButton, new Runnable() {
            @Override
            public void run() {
                submitted = true;
                validateAndLinkAccount();
            }
        });
    }

    /**
     * Renders account types in the dropdown with the institution's names for them.
     */
    private static class AccountTypeAdapter extends DefaultItemRenderer<FundAccount.Type> {
        @Inject
        InstitutionSettings settings;

        @Override
        public String toText(FundAccount.Type o) {
            return settings.accountTypeNames.get(o);
        }
    }

    private void validateAndLinkAccount() {
        // Both validators run before their results are combined, so every field shows its error at
        // once; short-circuiting would hide the routing number error.
        boolean valid = validateBankNameAndAccountNumber();
        if (!validateRoutingNumber()) valid = false;

        // A missing account type blocks submission even when the text fields are valid.
        if (accountTypeField.getSelectedItem() == null) {
            accountTypeField.setError(ResourceUtils.getText(R.string.eftMsgErrSelectAccountType));
        } else if (valid) {
            new StatusDialogTask() {
                @Override
                protected void doInBackground() {
                    // Trimmed values are passed in the order account number, routing number, bank
                    // name, then type.
                    transferService.createExternalAccount2(
                            StringUtils.trim(accountNumberField.getEditableText().toString()),
                            StringUtils.trim(routingNumberField.getEditableText().toString()),
                            StringUtils.trim(bankNameField.getEditableText().toString()),
                            accountTypeField.getSelectedItem()
                    );
                }

                @Override
                protected void onComplete() {
                    // On success launchForResultAndFinishTo opens the success screen; on failure
                    // only a dialog is shown, leaving the form for another try.
                    if (isSucceeded()) {
                        ActivityLauncher.create().launchForResultAndFinishTo(LinkAccountSuccessActivity.class);
                    } else if (isFailed()) {
                        MfmApp.showDialog(ResourceUtils.getText(R.string.eftMessageFailConfirmAccount));
                    }
                }
            }.start();
        }
    }

    private boolean validateBankNameAndAccountNumber() {
        boolean bankNameValid = true;
        CharSequence text = StringUtils.trim(bankNameField.getEditableText().toString());

        // Example: with a limit of 30, a bank name that is 31 characters long after trimming gets
        // the too-long error.
        if (TextUtils.isEmpty(text)) {
            bankNameField.setError(ResourceUtils.getText(R.string.eftMsgErrAddAcctBankNameEmpty));
            bankNameValid = false;
        }

        if (text.length() > institutionInfo.eftSettings.maxBankNameLength) {
            bankNameField.setError(ResourceUtils.getText(R.string.eftMsgErrAddAcctBankNameTooLong));
            bankNameValid = false;
        }

        boolean accountNumberValid = true;
        final CharSequence ssn = StringUtils.trim(accountNumberField.getEditableText().toString());
        if (TextUtils.isEmpty(ssn)) {
            accountNumberField.setError(ResourceUtils.getText(R.string.eftMsgErrAddAccountNumber));
            accountNumberValid = false;
        }

        // An account already pending with this bank name and account number marks both fields
        // invalid with the same message, replacing any earlier error on them.
        if (transferService.hasPendingExternalAccount(text.toString(), ssn.toString())) {
            bankNameField.setError(ResourceUtils.getText(R.string.eftErrorAccountAdded));
            accountNumberField.setError(ResourceUtils.getText(R.string.eftErrorAccountAdded));
            bankNameValid = false;
            accountNumberValid = false;
        }

        // Errors are cleared only on fields that passed, so a failing field keeps the message set
        // above.
        if (bankNameValid) {
            bankNameField.clearError();
        }
        if (accountNumberValid) {
            accountNumberField.clearError();
        }

        return bankNameValid && accountNumberValid;
    }

    private boolean validateRoutingNumber() {
        CharSequence rtn = routingNumberField.getEditableText().toString();

        // An empty routing number returns at once with its own message.
        if (TextUtils.isEmpty(rtn)) {
            routingNumberField.setError(ResourceUtils.getText(R.string.eftMsgErrAddAcctRtnEmpty));
            return false;
        }
        boolean shouldClear = true;
        String error;
        // The length must lie within the configured minimum and maximum. When the two are equal
        // the exact-count message is used, so with 9 and 9 an 8-digit entry reads as needing 9
        // digits; otherwise the range message names both bounds. equals compares the boxed lengths
        // by value.
        if (rtn.length() > institutionInfo.eftSettings.maxRoutingNumberLength || rtn.length() < institutionInfo.eftSettings.minRoutingNumberLength) {
            error = institutionInfo.eftSettings.maxRoutingNumberLength.equals(institutionInfo.eftSettings.minRoutingNumberLength) ?
                    MfmApp.getString(R.string.eftMsgErrAddAcctRtnWrongLenExact, "count", institutionInfo.eftSettings.maxRoutingNumberLength)
                    : MfmApp.getString(R.string.eftMsgErrAddAcctRtnWrongLen,
                    "countMin", institutionInfo.eftSettings.minRoutingNumberLength,
                    "countMax", institutionInfo.eftSettings.maxRoutingNumberLength);
            shouldClear = false;
        } else {
            error = null;
        }

        if (shouldClear) {
            routingNumberField.clearError();
        } else {
            routingNumberField.setError(error);
        }
        // True means the routing number passed and its error was cleared.
        return shouldClear;
    }
}
