/*
 * Lets the user edit two addresses, three phone numbers and an email, prefilled from the profile
 * store, and sends them through profileUpdater asynchronously. On submit, a PersonalProfileData is
 * built from the field texts. Each data refresh then does one of two things: it finishes with
 * RESULT_OK once an update has finished after this screen started, or it shows the loading state,
 * field-level validation errors and the request error. A server error names a property path, which
 * layoutsByPropertyName turns into the input that displays it; paths with no entry are collected
 * into a banner above the form.
 */
package com.cylavel.mfm.personal_profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.PhoneNumberFormatter;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.AnalyticsTracker;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.layered_security.LsAuthorizationException;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.personal_profile.json.Address;
import com.cylavel.mfm.personal_profile.json.Error;
import com.cylavel.mfm.personal_profile.json.PersonalProfileData;
import com.cylavel.mfm.personal_profile.json.Phone;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.UsaStatesSupportUtils;
import com.cylavel.ofxclmobile.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class PersonalProfileEditActivity extends MfmActivity {
 @InjectView(R.id.submitButton)
 private View submitButton;
 @InjectView(R.id.cancelButton)
 private View cancelButton;
 /**
  * Holds the errors from the last failed update or from the launch extra; null means there is
  * nothing to mark. It is reset to null while an update is pending.
  */
 @RecordManaged
 private List<Error> validationErrors;
 @Inject
 private AnalyticsTracker profileController;
 @Inject
 private Executor executor;
 @Inject
 private PersonalProfileStore profileData;
 @Inject
 private PersonalProfileUpdater profileUpdater;
 @InjectView(com.cylavel.mfm.common.R.id.scrollView)
 private View scrollView;
 @InjectView(R.id.personalProfileEdit_failureMessageView)
 private View failureMessageContainer;
 @InjectView(R.id.personalProfileEdit_failureMessage)
 private TextView failureMessageText;
 @InjectView(R.id.primaryAddressLine1Field)
 private FloatingLabelTextInput primaryAddressLine1;
 @InjectView(R.id.primaryAddressLine2Field)
 private FloatingLabelTextInput primaryAddressLine2;
 @InjectView(R.id.primaryAddressCityField)
 private FloatingLabelTextInput primaryCity;
 @InjectView(R.id.primaryAddressStateField)
 private SelectableClearableAutoCompleteTextInput primaryState;
 @InjectView(R.id.primaryAddressZipField)
 private FloatingLabelTextInput primaryZip;
 @InjectView(R.id.mailingAddressLine1Field)
 private FloatingLabelTextInput mailingAddressLine1;
 @InjectView(R.id.mailingAddressLine2Field)
 private FloatingLabelTextInput mailingAddressLine2;
 @InjectView(R.id.mailingAddressCityField)
 private FloatingLabelTextInput mailingCity;
 @InjectView(R.id.mailingAddressStateField)
 private SelectableClearableAutoCompleteTextInput mailingState;
 @InjectView(R.id.mailingAddressZipField)
 private FloatingLabelTextInput mailingZip;
 @InjectView(R.id.mobilePhoneNumberField)
 private FloatingLabelTextInput mobilePhone;
 @InjectView(R.id.homePhoneNumberField)
 private FloatingLabelTextInput homePhone;
 @InjectView(R.id.workPhoneNumberField)
 private FloatingLabelTextInput workPhone;
 @InjectView(R.id.workPhoneNumberExtField)
 private FloatingLabelTextInput workPhoneExt;
 @InjectView(R.id.primaryEmailAddressField)
 private FloatingLabelTextInput primaryEmail;
 @InjectView(R.id.copyPrimaryAddressButton)
 private View copyAddressButton;
 /**
  * Maps a server property path to the input layout that shows its error. fillLayoutsByPropertyName
  * puts 19 keys into it, and showValidationErrors needs it filled before it runs.
  */
 private Map<String, TextInputLayout> layoutsByPropertyName = new HashMap<>(19);

 public PersonalProfileEditActivity() {
  super(UiRegionRegistry.personalProfileEditRegion);
 }

 @Override
 protected void updateVisibility() {
  setContentView(R.layout.personal_profile_edit_activity);

  setTitle(R.string.personalProfile);
  // The map is filled after setContentView, once the injected input views exist.
  fillLayoutsByPropertyName();

  primaryState.setAutocompleteValues(UsaStatesSupportUtils.stateLabelsView);
  mailingState.setAutocompleteValues(UsaStatesSupportUtils.stateLabelsView);
  // Fields are prefilled and the extra is read only on the first creation, so a recreated screen
  // does not overwrite the user's typing with the stored profile values.
  if (isFirstCreate()) {
   fillFromProfile();
   // The extra is the error list that PersonalProfileConfirmActivity passes when its confirmation
   // fails validation.
   validationErrors = (List<Error>) getDefaultExtra();
  }
  // The formatters are attached after prefilling, so they react only to later edits and not to the
  // text just set from the profile.
  ViewListeners.addTextWatcher(mobilePhone.getEditText(), PhoneNumberFormatter.SPLIT_3_3);
  ViewListeners.addTextWatcher(workPhone.getEditText(), PhoneNumberFormatter.SPLIT_3_3);
  ViewListeners.addTextWatcher(homePhone.getEditText(), PhoneNumberFormatter.SPLIT_3_3);
  ViewListeners.addTextWatcher(mailingZip.getEditText(), PhoneNumberFormatter.DASH_AFTER_FOUR);
  ViewListeners.addTextWatcher(primaryZip.getEditText(), PhoneNumberFormatter.DASH_AFTER_FOUR);

  ViewListeners.setOnClickListener(cancelButton, AndroidUtils.finishRunnable);

  // Copies the primary address into the mailing inputs field by field, including the state text as
  // typed. The mailing values are overwritten, not merged.
  ViewListeners.setOnClickListener(copyAddressButton, new Runnable() {
   @Override
   public void run() {
    mailingAddressLine1.setText(primaryAddressLine1.getEditableText());
    mailingAddressLine2.setText(primaryAddressLine2.getEditableText());
    mailingCity.setText(primaryCity.getEditableText());
    mailingZip.setText(primaryZip.getEditableText());
    mailingState.setText(primaryState.getEditableText());
   }
  });

  ViewListeners.setOnClickListener(submitButton, new Runnable() {
   @Override
   public void run() {
    AndroidUtils.hideKeyboardOnTopActivity();
    submitProfile();
   }
  });
 }

 private void submitProfile() {
  // Starts from the stored profile and sets the addresses, email and phones from the current field
  // texts. Mobile and Home pass a null extension because only Work has an extension input. The
  // outcome of the update is picked up in onRefreshData.
  PersonalProfileData personalInfo =
    new PersonalProfileBuilder(profileData)
      .setAddress("Primary",
        primaryAddressLine1.getEditableText(),
        primaryAddressLine2.getEditableText(),
        primaryCity.getEditableText(),
        primaryState.getEditableText(),
        primaryZip.getEditableText())
      .setAddress("Mailing",
        mailingAddressLine1.getEditableText(),
        mailingAddressLine2.getEditableText(),
        mailingCity.getEditableText(),
        mailingState.getEditableText(),
        mailingZip.getEditableText())
      .setEmail(primaryEmail.getEditableText().toString())
      .setPhone("Mobile", mobilePhone.getEditableText(), null)
      .setPhone("Home", homePhone.getEditableText(), null)
      .setPhone("Work", workPhone.getEditableText(), workPhoneExt.getEditableText())
      .build();
  profileUpdater.executeAsync(personalInfo);
 }

 @Override
 protected void onRefreshData() {

  // An update that finished at or after this screen's start is logged as a success and ends the
  // screen with RESULT_OK. When PersonalProfileConfirmActivity launched this screen, that result
  // makes it finish too.
  if (profileUpdater.getLastFinishTime() >= getState().getStartTime()) {
   Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
     .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
     .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
     .put(AnalyticsMetaField.RESULT_KEY, "UPDATE_COMPLETE_SUCCESS"));

   finishWithResult(Activity.RESULT_OK);
   return;
  }

  setLoading(profileUpdater.hasPending(), "");
  Throwable err = null;
  // While a request is in flight, old validation errors are dropped, so showValidationErrors
  // clears every field and hides the banner.
  if (profileUpdater.hasPending()) {
   validationErrors = null;
  } else {
   err = profileUpdater.getLastError();

   if (err != null) {
    Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
      .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
      .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
      .put(AnalyticsMetaField.RESULT_KEY, "UPDATE_COMPLETE_FAILED"));
   }

   // A validation failure is cleared from the updater but kept locally, so the field errors stay
   // shown on later refreshes while the updater no longer reports it.
   if (err instanceof UpdateValidationException) {
    profileUpdater.clearError();
    validationErrors = ((UpdateValidationException) err).errors;
   } else if (err instanceof LsAuthorizationException) {
    profileUpdater.clearError();

    if (((LsAuthorizationException) err).result != AuthorizationResult.USER_CANCELED) {
     ActivityLauncher.create().launchForDefaultResultTo(VerificationNotPossibleActivity.class);
    }
    return;
   }
  }
  showValidationErrors();
  showRequestError(profileUpdater, R.string.personalProfileUpdateFailed);
 }

 private void fillFromProfile() {
  Address primaryAddress = null;
  Address mailingAddress = null;
  // If several addresses share a type, the last one in the list fills the fields. Other types are
  // ignored, and a type that is missing leaves its inputs unchanged.
  for (Address address : profileData.getAddresses()) {
   if ("Primary".equals(address.type)) {
    primaryAddress = address;
   } else if ("Mailing".equals(address.type)) {
    mailingAddress = address;
   }
  }


  fillAddress(primaryAddress, primaryAddressLine1, primaryAddressLine2, primaryCity, primaryState, primaryZip);
  fillAddress(mailingAddress, mailingAddressLine1, mailingAddressLine2, mailingCity, mailingState, mailingZip);

  Phone mobilePhone = null;
  Phone homePhone = null;
  Phone workPhone = null;
  // Phones are matched the same way, with the last match winning. The work extension is filled
  // only when a Work phone record exists.
  for (Phone phone : profileData.getPhones()) {
   if ("Mobile".equals(phone.type)) {
    mobilePhone = phone;
   } else if ("Home".equals(phone.type)) {
    homePhone = phone;
   } else if ("Work".equals(phone.type)) {
    workPhone = phone;
   }
  }

  if (mobilePhone != null) {
   this.mobilePhone.setText(mobilePhone.number);
  }

  if (homePhone != null) {
   this.homePhone.setText(homePhone.number);
  }

  if (workPhone != null) {
   this.workPhone.setText(workPhone.number);
   this.workPhoneExt.setText(workPhone.extension);
  }

  // The email is set whether or not the profile has one.
  primaryEmail.setText(profileData.getEmail());
 }

 private void fillAddress(
   Address address,
   FloatingLabelTextInput addressLine1,
   FloatingLabelTextInput addressLine2,
   FloatingLabelTextInput city,
   TextInputLayout state,
   FloatingLabelTextInput zip
 ) {
  // A missing address leaves all five inputs as they are.
  if (address == null) {
   return;
  }

  addressLine1.setText(address.address1);
  addressLine2.setText(address.address2);
  city.setText(address.city);

  // The state code is shown through withStateName. A null state leaves the state input untouched.
  if (address.state != null) {
   state.getEditText().setText(UsaStatesSupportUtils.withStateName(address.state.code));
  }

  zip.setText(address.zip);
 }

 private void showValidationErrors() {

  // Every mapped field is cleared first, so errors from an earlier pass never linger.
  for (TextInputLayout control : layoutsByPropertyName.values()) {
   control.setError(null);
  }

  // Nothing is marked while a request is pending or when no error list is held.
  if (profileUpdater.hasPending() || validationErrors == null) {
   AndroidUtils.setVisible(failureMessageContainer, false);
   return;
  }

  StringBuilder otherErrors = new StringBuilder();
  TextInputLayout lastControl = null;

  for (Error e : validationErrors) {
   // lastControl is reassigned on every error, so after the loop it holds the lookup result for
   // the final error, which may be null.
   TextInputLayout control = lastControl = layoutsByPropertyName.get(e.propertyName);
   if (control == null) {
    // Errors with no mapped field are joined line by line for the banner; trim later removes the
    // trailing newline.
    otherErrors.append(e.errorMessage).append("\n");
   } else {
    control.setError(e.errorMessage);
   }
  }

  // Example: errors for "Email" and an unmapped "Other" mark the email input and show "Other" in
  // the banner, with the form scrolled to the top. With only mapped errors, such as
  // "Phones.Home.Number" then "Email", the banner is hidden and focus goes to the email input.
  if (otherErrors.length() > 0) {
   AndroidUtils.setVisible(failureMessageContainer, true);
   failureMessageText.setText(otherErrors.toString().trim());
   scrollView.scrollTo(0, 0);
  } else {
   AndroidUtils.setVisible(failureMessageContainer, false);
   failureMessageText.setText(null);
   // In this branch every error matched a field, so lastControl is null only when the error list
   // was empty, and then focus is left alone.
   if (lastControl != null) {
    ViewParent firstScrollableParent = lastControl.getParent();
    // requestChildFocus passes up through the parents to the scroll view, which brings the control
    // into view.
    firstScrollableParent.requestChildFocus(
      lastControl,
      lastControl
     );
   }
  }
 }

 private void fillLayoutsByPropertyName() {
  // The map is cleared first, so a repeated call rebuilds it against the current views.
  layoutsByPropertyName.clear();
  // The group-level keys "Addresses" and "Phones" point at the first input of their group, so an
  // error for the whole group still lands on a visible field.
  layoutsByPropertyName.put("Addresses", primaryAddressLine1);
  layoutsByPropertyName.put("Addresses.Primary.Address", primaryAddressLine1);
  layoutsByPropertyName.put("Addresses.Mailing.Address", mailingAddressLine1);
  layoutsByPropertyName.put("Addresses.Primary.Address1", primaryAddressLine1);
  layoutsByPropertyName.put("Addresses.Mailing.Address1", mailingAddressLine1);
  layoutsByPropertyName.put("Addresses.Primary.Address2", primaryAddressLine2);
  layoutsByPropertyName.put("Addresses.Mailing.Address2", mailingAddressLine2);
  layoutsByPropertyName.put("Addresses.Primary.City", primaryCity);
  layoutsByPropertyName.put("Addresses.Mailing.City", mailingCity);
  layoutsByPropertyName.put("Addresses.Primary.State", primaryState);
  layoutsByPropertyName.put("Addresses.Mailing.State", mailingState);
  layoutsByPropertyName.put("Addresses.Primary.Zip", primaryZip);
  layoutsByPropertyName.put("Addresses.Mailing.Zip", mailingZip);

  layoutsByPropertyName.put("Phones", mobilePhone);
  layoutsByPropertyName.put("Phones.Mobile.Number", mobilePhone);
  layoutsByPropertyName.put("Phones.Home.Number", homePhone);
  layoutsByPropertyName.put("Phones.Work.Number", workPhone);
  layoutsByPropertyName.put("Phones.Work.Extension", this.workPhoneExt);

  layoutsByPropertyName.put("Email", primaryEmail);
 }

}
