/*
 * Asks the user to confirm a fraud statement with a checkbox before the claim wizard continues.
 * The checkbox state is mirrored into claimState.isReady, so returning to this screen restores it.
 * The same state enables or disables Continue, which opens the card options step. Cancel opens the
 * wizard's cancel dialog, and back returns to the claim details step.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.view.ViewCompat;

import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ProsecuteConfirmationActivity extends MfmActivity {

  @Inject
  private ClaimDraft claimState;

  @InjectView(R.id.prosecuteConfirmedCheckbox)
  private CheckBox prosecuteCheckbox;

  @InjectView(R.id.prosecuteConfirmedHintText)
  private View hintText;

  @InjectView(R.id.cancelClaimButton)
  private Button cancelButton;

  @InjectView(R.id.continueClaimButton)
  private Button continueButton;

  public ProsecuteConfirmationActivity() {
    super(UiRegionRegistry.prosecuteConfirmationRegion, new Options());
  }

  @Override
  protected void onRestoreState(Bundle b) {
    setContentView(R.layout.claims_center_prosecute_confirmation);
    setTitle(R.string.claimsCenterFraudConfirmationTitle);
    // The value 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the hint
    // text.
    ViewCompat.setImportantForAccessibility(hintText, 2);
    // Align the hint text with the checkbox label
    hintText.setPadding(prosecuteCheckbox.getCompoundPaddingLeft(), 0, 0, 0);

    // Continue starts enabled only if the statement was already confirmed in this draft.
    continueButton.setEnabled(claimState.isReady);

    prosecuteCheckbox.setChecked(claimState.isReady);

    ViewListeners.setOnClickListener(cancelButton, new Runnable() {
      @Override
      public void run() {
        new CancelWizardDialog().show();
      }
    });

    ViewListeners.setOnClickListener(continueButton, new Runnable() {
      @Override
      public void run() {
        ActivityLauncher.startAndFinish(CardsOptionsActivity.class);
      }
    });

    ViewListeners.setOnCheckedChangeListener(prosecuteCheckbox, new Runnable() {
      @Override
      public void run() {
        // Each toggle logs 1 for checked or 0 for unchecked, then updates the draft and the
        // Continue button to match.
        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
          .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
          .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
          .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_CONFIRMATION")
          .put(AnalyticsMetaField.VALUE, prosecuteCheckbox.isChecked() ? 1 : 0));
        claimState.isReady = prosecuteCheckbox.isChecked();
        continueButton.setEnabled(prosecuteCheckbox.isChecked());
      }
    });
  }

  @Override
  protected void navigateBack() {
    // Back leaves this step for the claim details screen, not the previous activity on the stack.
    ActivityLauncher.create().withTransition().launchForResultAndFinishTo(ClaimDetailsActivity.class);
  }
}
