/*
 * Warning screen shown with a canceled-status background. Back restarts the app, and the return
 * button runs the default logout task.
 */
package com.cylavel.mfm;

import android.widget.Button;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class AgreementDeclineWarningActivity
	extends MfmActivity
{
	public AgreementDeclineWarningActivity()
	{
		super(UiRegionRegistry.agreementDeclineWarningRegion);
	}

	@InjectView(R.id.returnToLogin)
	private Button returnToLoginButton;

	@Override
	protected void navigateBack()
	{
		RootActivity.restartApp();
	}

	@Override
	protected void updateVisibility()
	{
		inflateContent(R.layout.agreement_decline_warning_activity, 0, R.layout.agreement_decline_warning_appbar_collapsing);
		setTitle(R.string.screenTitleAgreementDeclineWarning);
		setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundCanceled));
		ViewListeners.setOnClickListener(returnToLoginButton, RootActivity.defaultLogoutTask);
	}
}
