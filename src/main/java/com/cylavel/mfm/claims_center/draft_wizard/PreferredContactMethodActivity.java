/*
 * Collects the claimant's contact details for a claim draft. The user picks a person from a
 * dropdown, edits phone, email and address fields, may add a second phone and email, and chooses a
 * preferred contact method from at most two options. Text watchers copy each field into draftClaim
 * as it changes, and they revalidate live once Continue has set showErrors. onRefreshData fills
 * the dropdown and radio buttons after the loader finishes, and it restores a previously saved
 * contact only once. On a valid Continue, draftClaim becomes claimState.contact, the saver runs,
 * and its success runs ReviewClaimNavigator to open the review screen.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.PhoneNumberFormatter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.CodeNamePair;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.ContactAndJointAccountsLoader;
import com.cylavel.mfm.claims_center.ContactMethodSaver;
import com.cylavel.mfm.claims_center.json.ClaimContact;
import com.cylavel.mfm.claims_center.json.ClaimUserInfo;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.UsaStatesSupportUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import roboguice.inject.InjectView;

public class PreferredContactMethodActivity extends MfmActivity {
  @Inject
  private ClaimDraft claimState;
  @Inject
  private ContactMethodSaver claimOperations;
  @Inject
  private ReviewClaimNavigator reviewClaimAction;

  @Inject
  private ContactAndJointAccountsLoader claimLoader;

  @InjectView(R.id.claimContactRefresh)
  private SwipeRefreshLayout refreshLayout;

  @InjectView(R.id.preferredContactScrollView)
  private ScrollView scrollView;

  @InjectView(R.id.cancelClaimButton)
  private Button cancelButton;

  @InjectView(R.id.continueClaimButton)
  private Button continueButton;

  @InjectView(R.id.contactDetailsGroup)
  private View contactDetailsGroup;

  @InjectView(R.id.contactMethodRadioGroup)
  private RadioGroup contactMethodGroup;

  @InjectView(R.id.firstContactMethodRadioButton)
  private RadioButton firstContactMethodButton;

  @InjectView(R.id.secondContactMethodRadioButton)
  private RadioButton secondContactMethodButton;

  @InjectView(R.id.claimUserNameField)
  private Dropdown<ClaimUserInfo> claimUserDropdown;

  @InjectView(R.id.streetAddressField)
  private SelectableClearableTextInput streetAddressInput;

  @InjectView(R.id.phoneNumberField)
  private SelectableClearableTextInput phoneInput;

  @InjectView(R.id.emailField)
  private SelectableClearableTextInput emailInput;

  @InjectView(R.id.cityField)
  private SelectableClearableTextInput cityInput;

  @InjectView(R.id.stateField)
  private SelectableClearableAutoCompleteTextInput stateInput;

  @InjectView(R.id.zipcodeField)
  private SelectableClearableTextInput zipInput;

  @InjectView(R.id.additionalPhoneNumberField)
  private SelectableClearableTextInput additionalPhoneInput;

  @InjectView(R.id.additionalEmailField)
  private SelectableClearableTextInput additionalEmailInput;

  @InjectView(R.id.contactMethodErrorMessage)
  private TextView contactMethodError;

  @InjectView(R.id.claimsCenterPreferredContactMethodLabel)
  private TextView contactMethodLabel;

  /**
   * Holds the edits being made on this screen and survives recreation as record state; a new one
   * is created only on first create.
   */
  @RecordManaged
  private ClaimContact draftClaim;

  /**
   * Makes sure the saved contact and the automatic selection are applied only once, so later
   * refreshes do not overwrite what the user typed.
   */
  @RecordManaged
  private boolean selectionInitialized;

  /**
   * Stays false until Continue is tapped; after that every watcher and each data refresh
   * revalidates immediately.
   */
  @RecordManaged
  private boolean showErrors;

  /**
   * Makes sure the "no contact methods" dialog appears at most once, even when the data refreshes
   * again or the activity is recreated.
   */
  @RecordManaged
  private boolean noContactMethodAlertShown;

  public PreferredContactMethodActivity() {
    super(UiRegionRegistry.preferredContactRegion);
  }

  // Initializing
  @Override
  protected void onRestoreState(Bundle b) {
    setContentView(R.layout.claims_center_preferred_contact);
    setTitle(R.string.claimsCenterPreferredContactTitle);
    MfmApp.localizeText(contactMethodLabel);

    // This setup runs only on the first create; on recreation the record-managed draft and flags
    // are kept, and loading is not restarted.
    if (isFirstCreate()) {
      claimOperations.reset();
      draftClaim = new ClaimContact();
      claimLoader.getOrLoad();
    }
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull-to-refresh starts a new load only when none is pending, so repeated pulls do not
        // stack requests.
        if (!claimLoader.hasPending()) {
          claimLoader.getOrLoad();
        }
      }
    });

    claimUserDropdown.setAdjusterClass(ClaimUserInfoAdjuster.class);
    claimUserDropdown.setOnSelectionChangedListener(new Consumer2<ClaimUserInfo>() {
      @Override
      public void accept(ClaimUserInfo user) {
        // A null selection is ignored. Choosing a user reveals the details group and overwrites
        // the fields through fillFromUser.
        if (user != null) {
          Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
            .put(AnalyticsMetaField.RESULT_KEY, "MENU_SELECT_NAME"));
          AndroidUtils.setVisible(contactDetailsGroup, true);
          fillFromUser(user);
        }
      }
    });

    ViewListeners.addTextWatcher(phoneInput.getEditText(), PhoneNumberFormatter.US_PHONE_WATCHER);
    ViewListeners.addTextWatcher(phoneInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {
        // The format check runs only when the field is not blank; a blank field shows the required
        // error instead. The value is stored trimmed whether or not it is valid.
        if (showErrors && MfmUtils.validateNotBlank(phoneInput, ResourceUtils.getString(R.string.claimsCenterCaseContactPhoneRequiredError))) {
          validatePhone(phoneInput, ResourceUtils.getString(R.string.claimsCenterCaseContactPhoneIsNotValidError), false);
        }

        draftClaim.phone = phoneInput.getEditableText().toString().trim();
      }
    });
    ViewListeners.addTextWatcher(emailInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {
        if (showErrors) {
          MfmUtils.validateNotBlank(emailInput, ResourceUtils.getString(R.string.claimsCenterCaseContactEmailRequiredError));
        }

        draftClaim.email = emailInput.getEditableText().toString().trim();
      }
    });
    ViewListeners.addTextWatcher(streetAddressInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {

        if (showErrors) {
          MfmUtils.validateNotBlank(streetAddressInput, ResourceUtils.getString(R.string.claimsCenterCaseContactStreetRequiredError));
        }

        // Street and city are stored exactly as typed, while phone, email and zip are trimmed.
        draftClaim.streetAddress = streetAddressInput.getEditableText().toString();
      }
    });
    ViewListeners.addTextWatcher(cityInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {

        if (showErrors) {
          MfmUtils.validateNotBlank(cityInput, ResourceUtils.getString(R.string.claimsCenterCaseContactCityRequiredError));
        }

        draftClaim.city = cityInput.getEditableText().toString();
      }
    });
    stateInput.setAutocompleteValues(UsaStatesSupportUtils.stateLabelsView);
    ViewListeners.addTextWatcher(stateInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {
        // Before Continue, valid is always true, so the pair is rebuilt even for an unrecognised
        // label and its code may be null. After Continue, an invalid label leaves the previous
        // pair in draftClaim.
        boolean valid = !showErrors || validateState(stateInput, ResourceUtils.getString(R.string.claimsCenterCaseContactSateRequiredError), false);

        if (valid) {
          draftClaim.state = new CodeNamePair<>();
          String label = stateInput.getEditableText().toString();
          draftClaim.state.code = UsaStatesSupportUtils.toStateCode(label);
          draftClaim.state.name = UsaStatesSupportUtils.toStateName(label);
        }

      }
    });
    ViewListeners.addTextWatcher(zipInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {
        if (showErrors && MfmUtils.validateNotBlank(zipInput, ResourceUtils.getString(R.string.claimsCenterCaseContactZipRequiredError))) {
          MfmUtils.validatePostalCodeWithError(zipInput, ResourceUtils.getString(R.string.claimsCenterCaseContactZipIsNotValidError));
        }

        draftClaim.zipCode = zipInput.getEditableText().toString().trim();
      }
    });
    ViewListeners.addTextWatcher(additionalPhoneInput.getEditText(), PhoneNumberFormatter.US_PHONE_WATCHER);
    ViewListeners.addTextWatcher(additionalPhoneInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {
        // The additional phone is stored untrimmed and only checked for format; a blank value
        // passes.
        draftClaim.additionalPhone = additionalPhoneInput.getEditableText().toString();
        if (showErrors) {
          validatePhone(additionalPhoneInput, ResourceUtils.getString(R.string.claimsCenterCaseContactPhoneIsNotValidError), false);
        }
      }
    });
    ViewListeners.addTextWatcher(additionalEmailInput.getEditText(), new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable e) {
        draftClaim.additionalEmail = additionalEmailInput.getEditableText().toString().trim();
        if (showErrors) {
          validateEmail(additionalEmailInput, ResourceUtils.getString(R.string.claimsCenterCaseContactEmailIsNotValidError), false);
        }
      }
    });

    ViewListeners.setOnCheckedChangeListener(contactMethodGroup, new Runnable() {
      @Override
      public void run() {
        // The first button maps to contactMethods index 0 and any other checked state maps to
        // index 1. The group is visible only when there are at least two methods.
        if (contactMethodGroup.getCheckedRadioButtonId() == R.id.firstContactMethodRadioButton) {
          draftClaim.contactMethod = claimState.contactMethods.get(0);
          firstContactMethodButton.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
          secondContactMethodButton.setTextColor(ResourceUtils.getColor(R.color.textSecondaryOnBackground));
          Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
            .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_BEST_CONTACT_METHOD")
            .put(AnalyticsMetaField.VALUE, 0));
        } else {
          draftClaim.contactMethod = claimState.contactMethods.get(1);
          firstContactMethodButton.setTextColor(ResourceUtils.getColor(R.color.textSecondaryOnBackground));
          secondContactMethodButton.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
          Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
            .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_BEST_CONTACT_METHOD")
            .put(AnalyticsMetaField.VALUE, 1));
        }
        if (showErrors) {
          // false skips the scroll inside validateContactMethod, so changing the selection only
          // updates the error label.
          validateContactMethod(false);
        }
      }
    });

    ViewListeners.setOnClickListener(cancelButton, new Runnable() {
      @Override
      public void run() {
        new CancelWizardDialog().show();
      }
    });

    ViewListeners.setOnClickListener(continueButton, new Runnable() {
      @Override
      public void run() {
        // The flag is set before validating so that, from now on, the text watchers keep errors
        // current as the user corrects fields.
        showErrors = true;
        validateAndContinue();
      }
    });
  }

  @Override
  protected void onRefreshData() {
    // The spinner stays on while either the contact load or the save is pending.
    refreshLayout.setRefreshing(claimLoader.hasPending() || claimOperations.hasPending());

    // claim contact information
    if (claimLoader.isFinished()) {

      if (CollectionUtils2.isNotEmpty(claimState.userInfos)) {
        claimUserDropdown.setItems(claimState.userInfos);

        // Restores the earlier contact once: the dropdown item whose first and last names both
        // equal the saved contact's is selected, then the other fields are filled from the
        // contact.
        if (!selectionInitialized) {
          selectionInitialized = true;
          if (claimState.contact != null) {
            for (ClaimUserInfo user : claimState.userInfos) {
              if (StringUtils.equals(claimState.contact.firstName, user.firstName)
                && StringUtils.equals(claimState.contact.lastName, user.lastName)) {

                claimUserDropdown.setSelectedItem(user);
                break;
              }
            }
            // fill the rest of fields
            fillFromContact(claimState.contact);
          }

          // select the user if the case can be filled automatically
          if (claimUserDropdown.getSelectedItem() == null && claimState.userInfos.size() == 1) {
            claimUserDropdown.selectIndex(0);
          }
        }

        if (claimState.userInfos.size() == 1) {
          claimUserDropdown.setEnabled(false);
        }
      }

      // With two or more methods, the buttons are labelled from the first two. With exactly one,
      // the group is hidden and that method is stored directly. With none, the group is hidden and
      // a dialog finishes the activity.
      if (CollectionUtils2.isNotEmpty(claimState.contactMethods)) {
        if (claimState.contactMethods.size() > 1) {
          firstContactMethodButton.setText(claimState.contactMethods.get(0).name);
          secondContactMethodButton.setText(claimState.contactMethods.get(1).name);
        } else {
          AndroidUtils.setVisible(contactMethodGroup, false);
          draftClaim.contactMethod = claimState.contactMethods.get(0);
        }
      } else {
        AndroidUtils.setVisible(contactMethodGroup, false);
        if (!noContactMethodAlertShown) {
          noContactMethodAlertShown = true;
          MfmApp.showDialog(ResourceUtils.getString(R.string.claimsCenterCaseContactNoContactMethodsError), new Runnable() {
            @Override
            public void run() {
              finish();
            }
          });
        }
      }
    }

    // Rerunning validation after new data keeps error states consistent with the refreshed fields.
    if (showErrors) {
      validateForm();
    }

    showRequestError(claimLoader, R.string.claimsCenterOperationError);
    // Save errors are shown only after the load has finished, so a load error and a save error are
    // not both raised during loading.
    if (claimLoader.isFinished()) {
      showRequestError(claimOperations, R.string.claimsCenterOperationError);
    }
  }

  @Override
  protected void navigateBack() {
    // Clears any save state before going back to the claim summary.
    claimOperations.reset();
    ActivityLauncher.create().withTransition().launchForResultAndFinishTo(ClaimSummaryActivity.class);
  }

  /**
   * Blank input passes and clears the error; non-blank input must satisfy TextUtil.isPhoneNumber.
   * The focus flag lets only the first invalid field in validateForm take focus.
   */
  private static boolean validatePhone(SelectableClearableTextInput phone, CharSequence error, boolean focus) {
    String s = phone.getEditableText().toString().trim();
    if (!StringUtils.isBlank(s)) {
      if (!TextUtil.isPhoneNumber(s)) {
        phone.setError(error);
        if (focus) {
          phone.requestFocus();
        }
        return false;
      }
    }
    phone.clearError();
    return true;
  }

  /**
   * Works like validatePhone but checks TextUtil.isEmail; a blank value passes here, and
   * required-ness is checked separately.
   */
  private static boolean validateEmail(SelectableClearableTextInput phone, CharSequence error, boolean focus) {
    String s = phone.getEditableText().toString().trim();
    if (!StringUtils.isBlank(s)) {
      if (!TextUtil.isEmail(s)) {
        phone.setError(error);
        if (focus) {
          phone.requestFocus();
        }
        return false;
      }
    }
    phone.clearError();
    return true;
  }

  /**
   * Valid only when the label maps to a state code, so a blank field also fails.
   */
  private static boolean validateState(SelectableClearableTextInput state, CharSequence error, boolean focus) {
    if (UsaStatesSupportUtils.toStateCode(state.getEditableText().toString()) == null) {
      state.setError(error);
      if (focus) {
        state.requestFocus();
      }
      return false;
    }
    state.clearError();
    return true;
  }

  /**
   * Validates the form and, if it is valid, saves the contact and moves on to the review step.
   */
  private void validateAndContinue() {
    AndroidUtils.hideKeyboardOnTopActivity();
    if (!validateForm()) {
      return;
    }

    // Stores a reference to the draft object itself, not a copy, as the claim's contact before the
    // saver reads it.
    claimState.contact = draftClaim;
    // reviewClaimAction runs only when the save succeeds; a failure is shown through
    // showRequestError on the next refresh.
    claimOperations.getOrLoad().onSuccess(reviewClaimAction);
  }

  /**
   * canClose is passed as the focus flag, so only the first failing field requests focus and later
   * ones just show errors. Nothing else is checked until a person is selected. For example, with a
   * blank phone and an invalid email, the phone gets the required error and focus, and the email
   * gets only its error. The phone format is checked only while every earlier check has passed.
   */
  private boolean validateForm() {
    boolean canClose = true;

    canClose &= validateDropdownSelected(claimUserDropdown, ResourceUtils.getString(R.string.claimsCenterCaseContactNameRequiredError));
    if (canClose) {
      canClose &= validateRequired(phoneInput, ResourceUtils.getString(R.string.claimsCenterCaseContactPhoneRequiredError), canClose);
      if (canClose) {
        canClose &= validatePhone(phoneInput, ResourceUtils.getString(R.string.claimsCenterCaseContactPhoneIsNotValidError), canClose);
      }
      boolean emailPresent = validateRequired(emailInput, ResourceUtils.getString(R.string.claimsCenterCaseContactEmailRequiredError), canClose);
      canClose &= emailPresent;
      if (emailPresent) {
        canClose &= validateEmail(emailInput, ResourceUtils.getString(R.string.claimsCenterCaseContactEmailIsNotValidError), canClose);
      }
      canClose &= validateRequired(streetAddressInput, ResourceUtils.getString(R.string.claimsCenterCaseContactStreetRequiredError), canClose);
      canClose &= validateRequired(cityInput, ResourceUtils.getString(R.string.claimsCenterCaseContactCityRequiredError), canClose);
      canClose &= validateState(stateInput, ResourceUtils.getString(R.string.claimsCenterCaseContactSateRequiredError), canClose);
      boolean zipPresent = validateRequired(zipInput, ResourceUtils.getString(R.string.claimsCenterCaseContactZipRequiredError), canClose);
      canClose &= zipPresent;
      // validatePostalCodeWithError takes no focus flag, so focus is requested here, and only if
      // no earlier field failed.
      if (zipPresent && !MfmUtils.validatePostalCodeWithError(zipInput, ResourceUtils.getString(R.string.claimsCenterCaseContactZipIsNotValidError))) {
        if (canClose) {
          zipInput.requestFocus();
        }
        canClose = false;
      }
      canClose &= validatePhone(additionalPhoneInput, ResourceUtils.getString(R.string.claimsCenterCaseContactPhoneIsNotValidError), canClose);
      canClose &= validateEmail(additionalEmailInput, ResourceUtils.getString(R.string.claimsCenterCaseContactEmailIsNotValidError), canClose);
      canClose &= validateContactMethod(canClose);
    }

    return canClose;
  }

  /**
   * Shows or hides the error label according to whether a method is set, and announces the error
   * for accessibility. Whenever showError is true, it scrolls to the radio group regardless of the
   * result.
   */
  private boolean validateContactMethod(boolean showError) {
    boolean canClose = true;
    canClose &= (draftClaim.contactMethod != null);

    AndroidUtils.setVisible(contactMethodError, !canClose);

    if (!canClose) {
      AccessibilityUtils.announce(contactMethodError, ResourceUtils.getString(R.string.claimsCenterCaseContactMethodRequiredError));
    }
    if (showError) {
      ScrollView scroll = scrollView;
      scroll.smoothScrollTo(0, AndroidUtils.getRectInGroup(scroll, contactMethodGroup).top);
    }
    return canClose;
  }

  // Auto-filling

  private void fillFromUser(ClaimUserInfo user) {
    // The names go straight into the draft. The other values pass through setText, so the text
    // watchers copy them into the draft. The street uses address1 unless it is null, then
    // address2. The additional fields and the contact method are left untouched.
    draftClaim.firstName = user.firstName;
    draftClaim.lastName = user.lastName;
    phoneInput.setText(user.phone);
    emailInput.setText(user.email);
    streetAddressInput.setText(LangUtils.firstNonNull(user.address1, user.address2));
    cityInput.setText(user.city);
    stateInput.setText(UsaStatesSupportUtils.withStateName(user.state));
    zipInput.setText(user.postalCode);
  }

  /**
   * Restores a saved contact, including the additional fields. The state is shown from its code,
   * and the contact method checks the first button when its code equals the first method's code,
   * otherwise the second.
   */
  private void fillFromContact(ClaimContact claim) {
    phoneInput.setText(claim.phone);
    emailInput.setText(claim.email);
    streetAddressInput.setText(claim.streetAddress);
    cityInput.setText(claim.city);
    zipInput.setText(claim.zipCode);
    additionalPhoneInput.setText(claim.additionalPhone);
    additionalEmailInput.setText(claim.additionalEmail);
    if (claim.state != null)
      stateInput.setText(UsaStatesSupportUtils.withStateName(claim.state.code));

    if (claim.contactMethod != null)
      contactMethodGroup.check(claim.contactMethod.code == claimState.contactMethods.get(0).code ?
        R.id.firstContactMethodRadioButton
        : R.id.secondContactMethodRadioButton);
  }

  // Validating

  private static boolean validateRequired(SelectableClearableTextInput input, CharSequence error, boolean focus) {
    boolean canClose = MfmUtils.validateNotBlank(input, error);
    if (!canClose && focus) {
      input.requestFocus();
    }
    return canClose;
  }

  /**
   * Passing null clears any earlier dropdown error once an item is selected.
   */
  private static boolean validateDropdownSelected(Dropdown<?> dropdown, CharSequence error) {
    if (dropdown.getSelectedItem() == null) {
      dropdown.setError(error);
      return false;
    }
    dropdown.setError(null);
    return true;
  }

  @Singleton
  private static class ClaimUserInfoAdjuster extends DefaultItemRenderer<ClaimUserInfo> {

    @Override
    public CharSequence toText(ClaimUserInfo item) {
      return item.firstName + " " + item.lastName;
    }

    @Override
    public CharSequence secondaryTextOrNull(ClaimUserInfo item) {
      return "";
    }
  }

  @RecordScoped
  private static class ReviewClaimNavigator implements Runnable {
    @Inject
    ActivityContext activityContext;

    @Override
    public void run() {
      activityContext.runWhenAttached(new Runnable() {
        @Override
        public void run() {
          ActivityLauncher.startAndFinish(ReviewClaimActivity.class);
        }
      });
    }
  }
}
