/*
 * Builds a confirmation screen on top of the profile view. Confirming starts profileConfirmer's
 * default fetch, and skipping closes the screen. When a confirmation fails validation, the errors
 * are handed to PersonalProfileEditActivity, and a RESULT_OK from that editor closes this screen
 * as well. A confirmation that finishes after this screen started also closes it.
 */
package com.cylavel.mfm.personal_profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.TextAutoSizer;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class PersonalProfileConfirmActivity extends PersonalProfileViewActivity {

 @InjectView(R.id.welcomeLabel)
 private TextView welcomeLabel;

 @InjectView(R.id.appbarCollapsingContent)
 private View appbarCollapsingContent;

 public PersonalProfileConfirmActivity() {
  super(UiRegionRegistry.personalProfileConfirmRegion);
 }

 @Override
 protected void updateSecureFlag() {
  // Inflates this screen's own content and collapsing app bar, then hands the subheader's text
  // size to TextAutoSizer for the welcome label.
  inflateContent(R.layout.personal_profile_confirm_activity, 0, R.layout.personal_profile_confirm_appbar_collapsing);

  TextAutoSizer.autoSize(welcomeLabel, this.<TextView>findTextView(R.id.subheaderLabel).getTextSize());

  ViewListeners.setOnClickListener((View) findViewById(R.id.confirmButton), new Runnable() {
   @Override
   public void run() {
    // The request runs through profileConfirmer; its finish time and error are read back in
    // updateAccountSelector.
    profileConfirmer.fetchDefault();
   }
  });

  ViewListeners.setOnClickListener((View) findViewById(R.id.skipButton), new Runnable() {
   @Override
   public void run() {
    finish();
   }
  });
 }

 @Override
 protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
  // Only an editor launched with editRequestCode that returns RESULT_OK closes this screen. Any
  // other result leaves it open.
  if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
   finish();
  }
 }

 @Override
 protected void performBack() {
  super.performBack();

  // After the parent's handling, the collapsing header is made visible again and the welcome text
  // is rebuilt.
  AndroidUtils.setVisible(appbarCollapsingContent, true);

  // Example: firstName "SAM" is lowercased and then capitalized to "Sam", which replaces the
  // "username" token. A null name or a blank first name leaves the label's current text.
  if (profileStore.getUserName() != null
    && StringUtils.isNotBlank(profileStore.getUserName().firstName)) {
   welcomeLabel.setText(
     MfmApp.formatString(ResourceUtils.getString(R.string.personalProfileWelcomeUsername), "username",
       StringUtils.capitalize(profileStore.getUserName().firstName.toLowerCase())));
  }
 }

 /**
  * The request code that links the editor's result back to onActivityResultCustom.
  */
 private static final short editRequestCode = 1;

 @Override
 protected void updateAccountSelector() {

  // A confirmation that finished at or after this screen's start time closes the screen, and
  // nothing else is checked.
  if (profileConfirmer.getLastFinishTime() >= getState().getStartTime()) {
   finish();
   return;
  }


  Throwable err = profileConfirmer.getLastError();
  if (err instanceof UpdateValidationException) {
   // The error is cleared before the editor is launched, so a later pass here does not launch it
   // again for the same failure.
   profileConfirmer.clearError();
   UpdateValidationException updateFailure = (UpdateValidationException) err;

   // The validation errors travel as the default extra, which PersonalProfileEditActivity reads on
   // first create to mark its fields.
   ActivityLauncher.startForResultWithExtra(
     PersonalProfileEditActivity.class,
     editRequestCode,
     updateFailure.errors);
  }
  // This runs on every pass that does not finish the screen, including right after the editor is
  // launched.
  showRequestError(profileConfirmer, R.string.personalProfileLoadingError);
 }
}
