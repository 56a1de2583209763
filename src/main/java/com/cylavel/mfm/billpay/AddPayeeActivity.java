/*
 * Creates a bill-pay payee. The user picks a payee type (individual, business or financial
 * institution) and, for individuals, a payment option, and the form shows only the fields that
 * combination needs. Field visibility drives everything that follows: validateForm skips hidden
 * fields, and submitPayee copies only visible ones into a Payee. A background task then sends that
 * Payee to BillPayService and finishes the screen with the new payee's local id. Validation stays
 * silent until the first submit, then reruns on every text change. Contact import asks for the
 * contacts permission, opens the system picker, reads the contact's rows in ContactLookupTask, and
 * either fills the form or goes through SelectContactDetailsActivity when there are several
 * phones, emails or addresses.
 */
package com.cylavel.mfm.billpay;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ContactsIntents;
import com.cylavel.common.android.PhoneNumberFormatter;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.PaymentOption;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.UsaStatesSupportUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class AddPayeeActivity extends MfmActivity {

    /**
     * A result code, not a request code: when SelectContactDetailsActivity finishes with it,
     * onActivityResultCustom opens the contact picker again.
     */
    static final int importContactResultCode = 1005002;

    /**
     * Extra key under which the selection screen returns its SelectedContactDetails, read in
     * onActivityResultCustom.
     */
    static final String CONTACT_DETAILS_EXTRA = "CONTACT_DETAILS";
    /**
     * These request codes tell apart the picker result, the permission result and the
     * detail-selection result in onActivityResultCustom and onPermissionResult.
     */
    private final static int PICK_CONTACT_REQUEST = 276;
    private final static int READ_CONTACTS_PERMISSION_REQUEST = 277;
    private final static int SELECT_CONTACT_DETAILS_REQUEST = 278;

    /**
     * If a contact name matches either pattern anywhere, it is not copied into the name field; see
     * fillContactDetails.
     */
    private final static Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\p{ASCII}]");
    private final static Pattern CONTROL_CHAR_PATTERN = Pattern.compile("[\\p{Cntrl}]");

    /**
     * One postal address row read from the contacts provider; each field holds the provider's
     * string for that column and may be null.
     */
    static class ContactAddress {
        String street;
        String city;
        String region;
        String postalCode;
        String formattedAddress;
    }

    /**
     * The extra keys come from LangUtils.newToken() rather than fixed strings, so any screen
     * reading these extras must use these same constants.
     */
    static final String EXTRA_NAME = LangUtils.newToken();
    static final String EXTRA_PHONES = LangUtils.newToken();
    static final String EXTRA_PHONE_LABELS = LangUtils.newToken();
    static final String EXTRA_EMAILS = LangUtils.newToken();
    static final String EXTRA_ADDRESSES = LangUtils.newToken();

    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    @InjectView(R.id.accountType)
    private RadioGroup accountTypeGroup;
    @InjectView(R.id.fiAccountType)
    private RadioGroup fiAccountTypeGroup;

    @InjectView(R.id.formAddr1)
    private FloatingLabelTextInput addressLine1Input;
    @InjectView(R.id.formAddr2)
    private FloatingLabelTextInput addressLine2Input;
    @InjectView(R.id.formCity)
    private FloatingLabelTextInput cityInput;
    @InjectView(R.id.formState)
    private SelectableClearableAutoCompleteTextInput stateInput;
    @InjectView(R.id.formPostalCode)
    private FloatingLabelTextInput postalCodeInput;
    @InjectView(R.id.formPhone)
    private FloatingLabelTextInput phoneInput;
    @InjectView(R.id.formPayAcct)
    private FloatingLabelTextInput accountNumberInput;
    @InjectView(R.id.formFiPayAcct)
    private FloatingLabelTextInput fiAccountNumberInput;
    @InjectView(R.id.formConfirmFiPayAcct)
    private FloatingLabelTextInput confirmFiAccountNumberInput;
    @InjectView(R.id.routingNumber)
    private FloatingLabelTextInput routingNumberInput;
    @InjectView(R.id.formEmail)
    private FloatingLabelTextInput emailInput;
    @InjectView(R.id.formKeyword)
    private FloatingLabelTextInput keywordInput;
    @InjectView(R.id.formConfirmKeyword)
    private FloatingLabelTextInput confirmKeywordInput;
    @InjectView(R.id.hiwForKeywordField)
    private TextView keywordHelpView;
    @InjectView(R.id.payeeSubmit)
    private Button submitButton;
    @InjectView(R.id.paymentOption)
    private Dropdown<PaymentOption> paymentOptionDropdown;
    @InjectView(R.id.formAddPayeeFooter)
    private Footer footer;

    /**
     * Selected payee type; null until setUpPayeeTypes picks the first allowed one. Every
     * visibility rule below compares against it.
     */
    @RecordManaged
    private Payee.PayeeType payeeType;
    /**
     * Selected payment option; it only matters for INDIVIDUAL payees, and submitPayee copies it
     * only for that type.
     */
    @RecordManaged
    private PaymentOption paymentOption;
    /**
     * False until the first submit tap. While false, validateForm reports success without touching
     * any field, so no errors show while the form is first being filled.
     */
    @RecordManaged
    private boolean submitAttempted;
    /**
     * The running contact lookup, if any; it is replaced on each new pick and passed to
     * showLoading on refresh.
     */
    @RecordManaged
    private ContactLookupTask contactLookupTask;
    /**
     * One-shot flag set by validateForm. The first failing field in validateField takes focus and
     * clears it, so only that field is focused.
     */
    @RecordManaged
    private boolean focusOnError;
    @Inject
    private BillPayService payeeService;
    @Inject
    private FeatureSettingsRegistry2 appState;

    @InjectView(R.id.payeeType)
    private RadioGroup payeeTypeGroup;
    @InjectView(R.id.importContactButton)
    private Button importContactButton;
    @InjectView(R.id.payeeTypeIndividual)
    private RadioButton individualRadio;
    @InjectView(R.id.payeeTypeBusiness)
    private RadioButton businessRadio;
    @InjectView(R.id.payeeTypeFi)
    private RadioButton fiRadio;
    @InjectView(R.id.fiNoteLabel)
    private TextView fiNoteLabel;
    @InjectView(R.id.formName)
    private FloatingLabelTextInput nameInput;
    @InjectView(R.id.formNickname)
    private FloatingLabelTextInput nicknameInput;

    public AddPayeeActivity() { super(UiRegionRegistry.billPayAddPayeeRegion); }

    @Override
    protected void updateVisibility() {
        // The layout is inflated before any view is touched. setUpPayeeTypes must run before
        // updatePayeeTypeFields because the field rules read payeeType. The group's change
        // listener is attached only afterwards, so the default selection never goes through
        // onPayeeTypeChanged.
        setContentView(R.layout.add_payee_activity);
        setTitle(R.string.titleNewPayee);
        setUpPayeeTypes();
        updatePayeeTypeFields(true);

        ViewListeners.setOnCheckedChangeListener(payeeTypeGroup, this::onPayeeTypeChanged);
        ViewListeners.setOnClickListener(importContactButton, this::pickContact);

        // Every edit to any of these inputs reruns validation without moving focus; before the
        // first submit this returns at once.
        ViewListeners.addTextWatcher(
                new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        validateForm(false);
                    }
                },
                nameInput,
                nicknameInput,
                addressLine1Input,
                cityInput,
                stateInput,
                postalCodeInput,
                phoneInput,
                emailInput,
                routingNumberInput,
                accountNumberInput,
                fiAccountNumberInput,
                confirmFiAccountNumberInput,
                keywordInput,
                confirmKeywordInput);
        ViewListeners.addTextWatcher(phoneInput.getEditText(), PhoneNumberFormatter.SPLIT_3_3);
        ViewListeners.addTextWatcher(postalCodeInput.getEditText(), PhoneNumberFormatter.DASH_AFTER_FOUR);
        // The state input suggests state labels; validation and submit both convert the typed
        // label to a state code.
        stateInput.setAutocompleteValues(UsaStatesSupportUtils.stateLabelsView);

        ViewListeners.setOnClickListener(keywordHelpView, AddPayeeActivity::showKeywordHelp);
        ViewListeners.setOnClickListener(submitButton, this::onSubmitClicked);
        MfmUtils.setFooterText(footer, MfmApp.getInstitution().config.settings.footerTexts.primaryText,
                MfmApp.getInstitution().config.settings.footerTexts.secondaryText);

        registerOffsetViews(submitButton);
    }

    private static void showKeywordHelp() {
        HowItWorksActivity.showHelpForAny("BP KEYWORD", null);
    }

    /**
     * submitAttempted must be set before submitPayee validates. Otherwise validateForm returns
     * true at once and the payee is built without any checks.
     */
    private void onSubmitClicked() {
        submitAttempted = true;
        submitPayee();
    }

    private void onPayeeTypeChanged() {
        // Maps the checked radio id to a payee type; an id matching none of the cases leaves
        // payeeType unchanged. The fields are then updated with force false, so the payment option
        // dropdown keeps its items and selection.
        switch (payeeTypeGroup.getCheckedRadioButtonId())
        {
            case R.id.payeeTypeIndividual:
                payeeType = Payee.PayeeType.INDIVIDUAL;
                break;

            case R.id.payeeTypeBusiness:
                payeeType = Payee.PayeeType.BUSINESS;
                break;

            case R.id.payeeTypeFi:
                payeeType = Payee.PayeeType.FI;
                break;

        }
        updatePayeeTypeAccessibility();

        updatePayeeTypeFields(false);
    }

    private void updatePayeeTypeAccessibility() {
        // Turns off live-region announcements (0) on every option, then makes only the selected
        // radio an assertive live region (2).
        for (int i = 0; i < payeeTypeGroup.getChildCount(); ++ i)
        {
            ViewCompat.setAccessibilityLiveRegion(payeeTypeGroup.getChildAt(i), 0);
        }
        RadioButton selectedRadio = (RadioButton) AddPayeeActivity.this.findViewById(payeeTypeGroup.getCheckedRadioButtonId());
        ViewCompat.setAccessibilityLiveRegion(selectedRadio, 2);
        // For click events the default initialization is skipped, so those events carry none of
        // the radio's own details; all other event types initialize as usual.
        ViewCompat.setAccessibilityDelegate(selectedRadio, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    super.onInitializeAccessibilityEvent(host, event);
                }
            }
        });
    }

    private List<Payee.PayeeType> getAllowedPayeeTypes() {
        // In the pay-a-person region only INDIVIDUAL is kept from the configured types; elsewhere
        // the configured list is used as is. For example, a configured list of INDIVIDUAL and
        // BUSINESS becomes just INDIVIDUAL there, which also hides the type radio group.
        return getRegion() == UiRegionRegistry.payPersonAddPayeeRegion
                ? CollectionUtils2.filter(appState.getBillpaySettings().payeeTypes, AddPayeeActivity::isIndividual)
                : appState.getBillpaySettings().payeeTypes;
    }

    private static boolean isIndividual(Payee.PayeeType payeeType) {
        return payeeType == Payee.PayeeType.INDIVIDUAL;
    }

    private void setUpPayeeTypes() {
        List<Payee.PayeeType> payeeTypes = getAllowedPayeeTypes();
        // The type chooser is shown only when there is a real choice, that is, two or more allowed
        // types.
        AndroidUtils.setVisible(this.payeeTypeGroup, !CollectionUtils2.isNullOrEmpty(payeeTypes) && payeeTypes.size() > 1);

        // Types are checked in the order INDIVIDUAL, BUSINESS, FI. While payeeType is still null,
        // the first allowed type becomes the default and its radio is checked; radios for types
        // not allowed are hidden. With a null or empty list nothing is changed and payeeType stays
        // as it was.
        if(!CollectionUtils2.isNullOrEmpty(payeeTypes)) {
            if(payeeTypes.contains(Payee.PayeeType.INDIVIDUAL)) {
                if(payeeType == null) {
                    payeeType = Payee.PayeeType.INDIVIDUAL;
                    ViewListeners.setCheckedSilently(individualRadio, true);
                }
            } else {
                AndroidUtils.setVisible(individualRadio, false);
            }
            if(payeeTypes.contains(Payee.PayeeType.BUSINESS)) {
                if(payeeType == null) {
                    payeeType = Payee.PayeeType.BUSINESS;
                    ViewListeners.setCheckedSilently(businessRadio, true);
                }
            } else {
                AndroidUtils.setVisible(businessRadio, false);
            }
            if(payeeTypes.contains(Payee.PayeeType.FI)) {
                if(payeeType == null) {
                    payeeType = Payee.PayeeType.FI;
                    ViewListeners.setCheckedSilently(fiRadio, true);
                }
            } else {
                AndroidUtils.setVisible(fiRadio, false);
            }
        }
    }

    /**
     * force is true only on the first setup from updateVisibility; type changes pass false.
     */
    private void updatePayeeTypeFields(boolean force) {
        // The dropdown is wired and filled only on the forced pass. The default payment option is
        // a value already held in paymentOption, else the first configured option, else CHECK when
        // none are configured. For example, configured options SMS and EMAIL give SMS.
        if(force) {
            paymentOptionDropdown.setAdjusterClass(PaymentOptionAdapter.class);
            paymentOptionDropdown.setOnSelectionChangedListener(this::setPaymentOption);
            paymentOptionDropdown.setItems(appState.getBillpaySettings().paymentOptions);
            if(paymentOption == null) {
                if (!CollectionUtils2.isNullOrEmpty(paymentOptionDropdown.items)) {
                    paymentOption = paymentOptionDropdown.items.get(0);
                } else {
                    paymentOption = PaymentOption.CHECK;
                }
            }
            paymentOptionDropdown.setSelectedItem(paymentOption);
        }

        // Contact import is offered only for INDIVIDUAL payees, and only when the bill-pay
        // setting, the resource flag and contacts support all allow it.
        AndroidUtils.setVisible(importContactButton,
                this.payeeType == Payee.PayeeType.INDIVIDUAL &&
                appState.getBillpaySettings().isImportPayeeFromContactEnabled &&
                ResourceConstants.billPayContactImportEnabled &&
                ContactsIntents.contactsAvailable);

        // FI payees get no name field; the nickname becomes their required account nickname, with
        // matching hint and label. Other types see a nickname field only when useOrccNickName is
        // set.
        AndroidUtils.setVisible(nameInput, payeeType != Payee.PayeeType.FI);
        AndroidUtils.setVisible(nicknameInput, payeeType == Payee.PayeeType.FI || appState.getBillpaySettings().useOrccNickName);
        nicknameInput.setHint(ResourceUtils.getLocalizedString(payeeType == Payee.PayeeType.FI ?
                R.string.hintAccountNickname :
                R.string.hintNickname));
        nicknameInput.setFloatingLabelText(ResourceUtils.getLocalizedString(payeeType == Payee.PayeeType.FI ?
                R.string.labelAccountNickname :
                R.string.labelNickname));
        // The payment option dropdown appears only for INDIVIDUAL payees with two or more options
        // to choose from; with a single option it stays hidden and that option is used.
        AndroidUtils.setVisible(paymentOptionDropdown,
                payeeType ==  Payee.PayeeType.INDIVIDUAL &&
                !CollectionUtils2.isNullOrEmpty(paymentOptionDropdown.items) &&
                paymentOptionDropdown.items.size() > 1);

        AndroidUtils.setVisible(fiAccountTypeGroup, payeeType == Payee.PayeeType.FI);
        AndroidUtils.setVisible(fiNoteLabel, payeeType == Payee.PayeeType.FI);


        updatePaymentOptionFields();
    }

    private void updatePaymentOptionFields() {
        // Address, city, state, postal code and subscriber account number show for BUSINESS, or
        // for INDIVIDUAL paid by CHECK. Phone shows for BUSINESS and for INDIVIDUAL with any
        // option except EMAIL, and is labelled as a mobile number for SMS. Email shows only for
        // INDIVIDUAL by EMAIL. FI account number and routing number show for FI, or for INDIVIDUAL
        // by DIRECTDEPOSIT; the confirm field and account type group show only for the latter.
        AndroidUtils.setVisible(addressLine1Input, payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.CHECK ||
                payeeType == Payee.PayeeType.BUSINESS);
        AndroidUtils.setVisible(addressLine2Input, payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.CHECK ||
                payeeType == Payee.PayeeType.BUSINESS);
        AndroidUtils.setVisible(cityInput, payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.CHECK ||
                payeeType == Payee.PayeeType.BUSINESS);
        AndroidUtils.setVisible(stateInput, payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.CHECK ||
                payeeType == Payee.PayeeType.BUSINESS);
        AndroidUtils.setVisible(postalCodeInput, payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.CHECK||
                payeeType == Payee.PayeeType.BUSINESS);
        AndroidUtils.setVisible(phoneInput, payeeType == Payee.PayeeType.BUSINESS ||
                payeeType == Payee.PayeeType.INDIVIDUAL && ( paymentOption != PaymentOption.EMAIL ));
        phoneInput.setFloatingLabelText(ResourceUtils.getString(payeeType == Payee.PayeeType.INDIVIDUAL &&
                paymentOption == PaymentOption.SMS  ? R.string.labelMobilePhone : R.string.labelPhone));
        phoneInput.setHint(ResourceUtils.getString(payeeType == Payee.PayeeType.INDIVIDUAL &&
                paymentOption == PaymentOption.SMS  ? R.string.labelMobilePhone : R.string.labelPhone));
        AndroidUtils.setVisible(emailInput, payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.EMAIL);
        AndroidUtils.setVisible(accountNumberInput, payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.CHECK||
                payeeType == Payee.PayeeType.BUSINESS);
        AndroidUtils.setVisible(fiAccountNumberInput, payeeType == Payee.PayeeType.INDIVIDUAL &&
                paymentOption == PaymentOption.DIRECTDEPOSIT ||
                payeeType == Payee.PayeeType.FI);
        AndroidUtils.setVisible(confirmFiAccountNumberInput, payeeType == Payee.PayeeType.INDIVIDUAL &&
                paymentOption == PaymentOption.DIRECTDEPOSIT);
        AndroidUtils.setVisible(routingNumberInput, payeeType == Payee.PayeeType.INDIVIDUAL &&
                        paymentOption == PaymentOption.DIRECTDEPOSIT ||
                payeeType == Payee.PayeeType.FI);
        AndroidUtils.setVisible(accountTypeGroup, payeeType == Payee.PayeeType.INDIVIDUAL &&
                paymentOption == PaymentOption.DIRECTDEPOSIT);

        // Keyword, its confirmation and its help link are used only for INDIVIDUAL payees paid by
        // SMS or EMAIL.
        boolean smsVisibility = payeeType == Payee.PayeeType.INDIVIDUAL && ( paymentOption == PaymentOption.SMS || paymentOption == PaymentOption.EMAIL );
        AndroidUtils.setVisible(keywordInput, smsVisibility);
        AndroidUtils.setVisible(confirmKeywordInput, smsVisibility);
        AndroidUtils.setVisible(keywordHelpView, smsVisibility);

        // Revalidates because the set of visible fields just changed, so after a submit attempt
        // newly shown fields are checked at once.
        validateForm(false);
    }

    /**
     * Dropdown selection callback: stores the option, then recomputes which fields show.
     */
    private void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
        updatePaymentOptionFields();
    }

    @Override
    protected void onRefreshData() {
        // Shows loading state tied to the contact lookup task, and revalidates only once the
        // activity is resumed.
        showLoading(contactLookupTask);
        if(isResumed()) {
            validateForm(false);
        }
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // Selection screen result: RESULT_OK carries the chosen details, which fill the form with
        // the phone reduced to digits. importContactResultCode reopens the contact picker. Any
        // other result code leaves the form as it is.
        if(requestCode == SELECT_CONTACT_DETAILS_REQUEST) {
            if(resultCode == Activity.RESULT_OK) {
                SelectContactDetailsActivity.SelectedContactDetails contactDetails =
                        AndroidUtils.getExtra(data, CONTACT_DETAILS_EXTRA);
                fillContactDetails(
                        contactDetails.getFullName(),
                        MfmUtils.digitsOnly(contactDetails.getPhone()),
                        contactDetails.getEmail(),
                        contactDetails.selectedAddress);
            } else if (resultCode == importContactResultCode) {
                pickContact();
            }
        } else if (requestCode == PICK_CONTACT_REQUEST) {
            // A new pick cancels any lookup still pending from an earlier pick, then starts a
            // fresh task for the picked contact's URI. A picker result other than RESULT_OK does
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (contactLookupTask != null && contactLookupTask.hasPending()) {
                    contactLookupTask.cancelAll();
                }
                contactLookupTask = new ContactLookupTask();
                contactLookupTask.contactUri = data.getData();
                contactLookupTask.contentResolver = getContentResolver();
                contactLookupTask.getLatest();
            }
        }
    }

    private boolean validateForm(boolean focusOnError) {
        boolean formValid = true;
        if (!submitAttempted) {
            return formValid;
        }
        // Fields are combined with &= rather than &&, so every field is checked and shows its own
        // error even after one has failed. Hidden fields count as valid inside validateField, so
        // this one list serves every payee type and payment option. For an FI payee, for example,
        // the name, address and phone checks all pass because those fields are hidden.
        this.focusOnError = focusOnError;
        formValid &= validateRequired(nameInput, R.string.nameRequiredError);
        // The nickname is required only for FI payees; for other types any earlier error on it is
        // cleared.
        if(payeeType == Payee.PayeeType.FI) {
            formValid &= validateRequired(nicknameInput, R.string.accountNicknameRequiredError);
        } else {
            nicknameInput.clearError();
        }
        formValid &= validateRequired(addressLine1Input, R.string.addressRequiredError);
        formValid &= validateRequired(cityInput, R.string.cityRequiredError);
        // State passes when its text maps to a state code; the postal code must satisfy
        // TextUtil.isZipCode.
        formValid &= validateField(stateInput, R.string.stateRequiredError, R.string.stateValidationError,
                StringUtils.isNotEmpty(UsaStatesSupportUtils.toStateCode(stateInput.getEditableText().toString())));
        formValid &= validateField(postalCodeInput, R.string.postalCodeRequiredError, R.string.postalCodeValidationError,
                TextUtil.isZipCode(postalCodeInput.getEditableText()));
        boolean isSms = payeeType == Payee.PayeeType.INDIVIDUAL && paymentOption == PaymentOption.SMS;
        formValid &= validateField(phoneInput, isSms ? R.string.mobilePhoneNumberRequiredError : R.string.phoneNumberRequiredError,
                isSms ? R.string.mobilePhoneNumberValidationError : R.string.phoneNumberValidationError,
                TextUtil.isPhoneNumber(phoneInput.getEditableText().toString()));
        formValid &= validateField(emailInput, R.string.emailAddressRequiredError, R.string.emailValidationError,
                EMAIL_PATTERN.matcher(emailInput.getEditableText()).matches());
        formValid &= validateRequired(fiAccountNumberInput, R.string.accountNumberRequiredError);
        // The confirmation must equal the FI account number text exactly; the keyword pair below
        // follows the same rule.
        formValid &= validateField(confirmFiAccountNumberInput, R.string.confirmAccountNumberRequiredError, R.string.confirmAccountNumberValidationError,
                StringUtils.equals(fiAccountNumberInput.getEditableText(), confirmFiAccountNumberInput.getEditableText()));
        // Beyond not being blank, the routing number only has to be exactly 9 characters long.
        formValid &= validateField(routingNumberInput, R.string.routingNumberRequiredError, R.string.routingNumberValidationError,
                routingNumberInput.getEditableText().length() == 9);
        formValid &= validateRequired(keywordInput, R.string.keywordRequiredError);
        formValid &= validateField(confirmKeywordInput, R.string.confirmKeywordRequiredError, R.string.confirmKeywordValidationError,
                StringUtils.equals(keywordInput.getEditableText(), confirmKeywordInput.getEditableText()));
        return formValid;
    }

    private void submitPayee() {
        // Validates with focus on the first error; if any check fails, nothing is built and the
        // errors stay on screen.
        if (!validateForm(true)) {
            return;
        }
        // The payee is built only from visible fields, so text left in a field hidden by a later
        // type or option change is never sent.
        Payee payee = new Payee();
        payee.payeeType = payeeType;
        if(payeeType == Payee.PayeeType.INDIVIDUAL) {
            payee.paymentOption = paymentOption;
        }

        if(AndroidUtils.isVisible(nameInput)) {
            payee.name = nameInput.getEditableText().toString();
        }

        // A blank nickname falls back to the name. For FI payees, validation has already required
        // a nickname because their name field is hidden.
        if(AndroidUtils.isVisible(nicknameInput)) {
            String nn = nicknameInput.getEditableText().toString();
            if(StringUtils.isBlank(nn)) {
                payee.nickname = payee.name;
            } else {
                payee.nickname = nn;
            }
        }

        if(AndroidUtils.isVisible(addressLine1Input)) {
            payee.address1 = addressLine1Input.getEditableText().toString();
            payee.address2 = StringUtils.stripToNull(addressLine2Input.getEditableText().toString());
            payee.city = cityInput.getEditableText().toString();
            payee.state = UsaStatesSupportUtils.toStateCode(stateInput.getEditableText().toString());
            payee.zipCode = postalCodeInput.getEditableText().toString();
        }

        if(AndroidUtils.isVisible(phoneInput)) {
            payee.phone = phoneInput.getEditableText().toString();
        }

        if(AndroidUtils.isVisible(accountNumberInput)) {
            payee.subscriberAccountNumber = accountNumberInput.getEditableText().toString();
        }

        if(AndroidUtils.isVisible(fiAccountNumberInput)) {
            payee.payAccountNumber = fiAccountNumberInput.getEditableText().toString();
        }

        if(AndroidUtils.isVisible(routingNumberInput)) {
            payee.routingNumber = routingNumberInput.getEditableText().toString();
        }

        if(AndroidUtils.isVisible(emailInput)) {
            payee.email = emailInput.getEditableText().toString();
        }

        if(AndroidUtils.isVisible(keywordInput)) {
            payee.keyword = keywordInput.getEditableText().toString();
        }


        // At most one of the two account type groups is visible: the FI group for FI payees, the
        // other for INDIVIDUAL direct deposit. Any checked id other than checking, including no
        // selection, maps to SAVINGS.
        if(AndroidUtils.isVisible(fiAccountTypeGroup)) {
            payee.payAccountType = fiAccountTypeGroup.getCheckedRadioButtonId() == R.id.fiAccountTypeChecking ?
                    Payee.PayAccountType.CHECKING : Payee.PayAccountType.SAVINGS;
        }

        if(AndroidUtils.isVisible(accountTypeGroup)) {
            payee.payAccountType = (accountTypeGroup.getCheckedRadioButtonId() == R.id.accountTypeChecking) ?
                    Payee.PayAccountType.CHECKING : Payee.PayAccountType.SAVINGS;
        }

        // The subscriber account number is not validated as required. When it is shown but blank
        // the user gets a warning dialog, and the payee is added only from the dialog's callback.
        if (AndroidUtils.isVisible(accountNumberInput) && StringUtils.isBlank(accountNumberInput.getEditableText().toString())) {
            DialogBuilder.showMessage(
                    ResourceUtils.getString(R.string.dialogWarningTitle),
                    ResourceUtils.getString(R.string.dialogWarningMessage),
                    () -> addPayeeAfterWarning(payee));
            return;
        }
        addPayee(payee);
    }


    /**
     * Callback target for the warning dialog; it adds the payee as built.
     */
    private static void addPayeeAfterWarning(final Payee payee) {
        addPayee(payee);
    }

    /**
     * Blank check only: passing true means no further rule can fail, so one message serves both
     * cases.
     */
    private boolean validateRequired(FloatingLabelTextInput view, int required_msg) {
        return validateField(view, required_msg, required_msg, true);
    }

    /**
     * A null or hidden view always passes. Otherwise the not-blank check runs first with the
     * required message, and only a non-blank field can then fail on validationPassed. Callers
     * compute validationPassed before the call, even for hidden fields. For example, an 8-digit
     * routing number passes the blank check but gets the validation error.
     */
    private boolean validateField(FloatingLabelTextInput view, int required_msg, @StringRes int error_msg, boolean validationPassed) {
        if (view != null && AndroidUtils.isVisible(view)) {
            String rm = ResourceUtils.getString(required_msg);
            String em  = ResourceUtils.getString(error_msg);
            boolean fieldOk = MfmUtils.validateNotBlankWithError(view, rm);
            if(fieldOk && !validationPassed) {
                view.setError(em);
                fieldOk = false;
            }
            // Focus moves here only while focusOnError is still set; clearing it lets later
            // failures in the same pass show errors without taking focus.
            if(!fieldOk && this.focusOnError) {
                MfmUtils.requestFocusUnlessTalkback(view.getEditText());
                this.focusOnError = false;
            }
            return fieldOk;
        }
        return true;
    }

    /**
     * Static, so it uses no activity instance of its own; setting the result and finishing go
     * through ResourceUtils.getCurrentActivity instead.
     */
    private static void addPayee(final Payee payee)
    {
        new StatusDialogTask() {

            @Inject
            private BillPayService billPayService;

            private Payee createdPayee;

            @Override
            protected void doInBackground() {
                // The payee returned by the service is kept for onComplete.
                createdPayee = this.billPayService.addPayee(payee);
            }

            @Override
            protected void onComplete() {
                // On success it shows a toast with the new payee's display name, then the current
                // activity finishes with RESULT_OK and the payee's local id under
                // Screen.ParamKeys.payeeId. On failure nothing happens here.
                if(isSucceeded()) {
                    AndroidUtils.showToast(MfmApp.getString(R.string.toastPayeeAddSuccess,
                            "payee", this.createdPayee.displayName));
                    Intent caller = new Intent();
                    AndroidUtils.putExtra2(caller, Screen.ParamKeys.payeeId, this.createdPayee.localId);
                    ResourceUtils.getCurrentActivity().setResult(Activity.RESULT_OK, caller);
                    ResourceUtils.getCurrentActivity().finish();
                }
            }
        }.start();
    }

    private void fillContactDetails(String name, String phone,
                                           String email, ContactAddress address) {
        // A name with any non-ASCII or control character is dropped and the name field cleared, so
        // the user types it instead; for example, a name with an accented letter leaves the field
        // empty. Phone and email are set as given, null included.
        if(NON_ASCII_PATTERN.matcher(name).find() ||
                CONTROL_CHAR_PATTERN.matcher(name).find()) {
            nameInput.setText(null);
        } else {
            nameInput.setText(name);
        }
        phoneInput.setText(phone);
        emailInput.setText(email);
        if(address != null) {
            addressLine1Input.setText(address.street);
            cityInput.setText(address.city);
            // The contact's region is passed through UsaStatesSupportUtils.withStateName before it
            // fills the state input.
            stateInput.setText(UsaStatesSupportUtils.withStateName(address.region));
            postalCodeInput.setText(address.postalCode);
        } else {
            addressLine1Input.setText(null);
            cityInput.setText(null);
            stateInput.setText(null);
            postalCodeInput.setText(null);
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, Object callerData) {
        // Runs when the contacts permission request finishes; it then opens the picker with the
        // same request code pickContact uses.
        if(requestCode == READ_CONTACTS_PERMISSION_REQUEST) {
            this.startActivityForResult(ContactsIntents.pickContactIntent, PICK_CONTACT_REQUEST);
        }
    }

    private void pickContact() {
        // With the contacts permission already held, the picker opens at once; otherwise the
        // permission is requested first and onPermissionResult continues.
        if(AndroidUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            this.startActivityForResult(ContactsIntents.pickContactIntent, PICK_CONTACT_REQUEST);
        } else {
            askPermissionsWithTag(READ_CONTACTS_PERMISSION_REQUEST, null,
                    R.string.importContactForPayeeLabel,
                    new String[] {Manifest.permission.READ_CONTACTS});
        }
    }

    /**
     * Loads one picked contact's data rows: onLoadBody runs the query and collects each row
     * through readContactRow, then onLoadAsyncBody hands the result to the screen. The lists
     * belong to this task and are filled only while it loads.
     */
    private static class ContactLookupTask extends ResourceLoader {

        private Uri contactUri;
        private StringBuffer displayName = new StringBuffer();
        private List<String> phoneNumbers = new ArrayList<>();
        /**
         * phoneLabels stays index-aligned with phoneNumbers, since both are added together for
         * each phone row kept.
         */
        private List<CharSequence> phoneLabels = new ArrayList<>();
        private List<String> emails = new ArrayList<>();
        private List<ContactAddress> addresses = new ArrayList<>();
        private ContentResolver contentResolver;

        @Override
        protected void onFetched() {
            // Takes the content resolver from whichever activity is current when the task is
            // fetched, replacing the one set when the task was created.
            this.contentResolver = ResourceUtils.getCurrentActivity().getContentResolver();
        }

        @Override
        protected void onLoadBody() {
            ContactLookupTask that = this;
            // Each data row of the contact is passed to readContactRow; the MIMETYPE column tells
            // whether a row holds a phone, name, email or postal address.
            ContactsIntents.queryContacts(
                    contactUri,
                    new String[]{ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.LABEL,
                            ContactsContract.CommonDataKinds.Email.ADDRESS,
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS
                    },
                    cursor -> that.readContactRow(cursor));
        }

        /**
         * Called once per data row; rows of any other MIME type are ignored.
         */
        private void readContactRow(Cursor cur) {
            String mimeType = cur.getString(cur.getColumnIndex(ContactsContract.Data.MIMETYPE));
            // Pager and fax numbers are dropped; every other phone type is kept with its localized
            // type label.
            if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                int contactPhoneType = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                switch (contactPhoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                        break;
                    default:
                        phoneNumbers.add(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        phoneLabels.add(ResourceUtils.getLocalizedString(
                                ContactsContract.CommonDataKinds.Phone
                                        .getTypeLabelResource(contactPhoneType)));
                }
            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                // The name is built from the given name, then a space and the family name when
                // that is non-empty. Only if both yield nothing does the provider's display name
                // fill in. For example, given name "A" and family name "B" yield "A B".
                displayName.append(StringUtils.trimToEmpty(cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))));
                String familyName = StringUtils.trimToEmpty(cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                if(StringUtils.isNotEmpty(familyName)) {
                    displayName.append(" ").append(familyName);
                }
                if(displayName.length() == 0) {
                    displayName.append(StringUtils.trimToEmpty(cur.getString(cur.getColumnIndex(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))));
                }
            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                emails.add(cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Email.ADDRESS)));
            } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                // Each postal row becomes its own ContactAddress, so a contact with two addresses
                // yields two entries.
                ContactAddress ca = new ContactAddress();
                ca.street = cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                ca.city = cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                ca.region = cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                ca.postalCode = cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                ca.formattedAddress = cur.getString(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                addresses.add(ca);
            }
        }

        @Override
        protected void onLoadAsyncBody() {
            // If there is more than one phone, email or address, the user must choose, so the
            // collected data goes to SelectContactDetailsActivity and its answer returns in
            // onActivityResultCustom. Otherwise the single values fill the form directly, with
            // null where a list is empty. For example, one phone and two emails go to the
            // selection screen.
            if(phoneNumbers.size() > 1 || emails.size() > 1 || addresses.size() > 1) {
                ActivityLauncher.create()
                        .withNamedExtra(EXTRA_NAME, displayName.toString())
                        .withNamedExtra(EXTRA_PHONES, phoneNumbers)
                        .withNamedExtra(EXTRA_PHONE_LABELS, phoneLabels)
                        .withNamedExtra(EXTRA_EMAILS, emails)
                        .withNamedExtra(EXTRA_ADDRESSES, addresses)
                        .launchForResultTo(SelectContactDetailsActivity.class, SELECT_CONTACT_DETAILS_REQUEST);
            } else {
                ((AddPayeeActivity)ResourceUtils.getCurrentActivity())
                        .fillContactDetails(
                                displayName.toString(),
                                CollectionUtils2.isNotEmpty(phoneNumbers) ? MfmUtils.digitsOnly(phoneNumbers.get(0)) : null,
                                CollectionUtils2.isNotEmpty(emails) ? emails.get(0) : null,
                                CollectionUtils2.isNotEmpty(addresses) ? addresses.get(0) : null);
            }
        }
    }
}
