/*
 * Shows the consent screen: an HTML explanation and terms, a confirmation checkbox, and an
 * authorize button that is enabled only while the box is checked. Pressing authorize starts the
 * opt-in task shared with CreditScoreTabsActivity. That task posts the choice in the background
 * and, on success, refreshes all activities and navigates to the score screen.
 */
package com.cylavel.mfm.credit_score;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class CreditScoreOptInActivity extends MfmActivity {
	@InjectView(R.id.confirmCheckboxWrapper)
	private View checkboxWrapper;
	@InjectView(R.id.confirmCheckbox)
	private CheckBox confirmCheckbox;
	@InjectView(R.id.optInText)
	private TextView optInText;
	@InjectView(R.id.optInTerms)
	private TextView optInTerms;
	@InjectView(R.id.authorizeButton)
	private Button authorizeButton;

	public CreditScoreOptInActivity() {
		super(UiRegionRegistry.creditScoreOptInRegion, new Options()
				.setAppBarVisible(true)
				.setAppbarRatio(AppbarRatio.WRAP_CONTENT));
	}

	@Override
	protected void updateVisibility() {
		// The injected views used below belong to this layout, so it is inflated before they are
		// touched.
		inflateContent(R.layout.credit_score_optin_activity, 0, R.layout.credit_score_optin_activity_appbar_collapsing);

		setTitle(R.string.titleCreditScore);

		optInText.setText(Html.fromHtml(MfmApp.formatString(ResourceUtils.getText(R.string.creditScoreOptInText))));

		optInTerms.setText(Html.fromHtml(MfmApp.getString(R.string.creditScoreOptInTermsText)));

		ViewListeners.setOnClickListener(authorizeButton, new Runnable() {
			@Override
			public void run() {
				optIn();
			}
		});

		// Keeps the button's enabled state in step with the checkbox on every change.
		ViewListeners.setOnCheckedChangeListener(confirmCheckbox, new Runnable() {
			@Override
			public void run() {
				authorizeButton.setEnabled(confirmCheckbox.isChecked());
			}
		});

		// Tapping anywhere on the wrapper toggles the box, which in turn fires the change listener
		// above.
		ViewListeners.setOnClickListener(checkboxWrapper, new Runnable() {
			@Override
			public void run() {
				confirmCheckbox.toggle();
			}
		});

		// This runs after the listener is attached, so the default from resources also updates the
		// button whenever it changes the checked state.
		confirmCheckbox.setChecked(getResources().getBoolean(R.bool.creditScoreOptInDefaultChecked));
	}

	@Override
	protected void onRefreshUi() {
		// Syncs the button again on refresh, covering cases where the checked state did not change
		// and so no listener call was made.
		authorizeButton.setEnabled(confirmCheckbox.isChecked());
	}

	private static void optIn() {
		CreditScoreTabsActivity.createOptInOutTask(true).start();
	}
}
