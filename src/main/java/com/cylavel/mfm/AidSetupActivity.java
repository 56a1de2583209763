/*
 * Activation-ID entry screen without a drawer. The input is pre-filled only on first create, with
 * the saved host or else the default activation ID resource. Back exits the app instead of
 * returning to an earlier screen.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.IwsLoadActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

public class AidSetupActivity extends IwsLoadActivity
{
	public AidSetupActivity()
	{
		super(UiRegionRegistry.aidSetupRegion, new MfmActivity.Options().withoutDrawer());
	}

	@Override
	protected void updateVisibility()
	{
		setContentView(R.layout.aid_setup_activity);
		setTitle(R.string.loadIwsParamsTitle);
		if (isFirstCreate())
			idInput.setText(StringUtils.defaultIfEmpty(IwsHosts.getHost(), ResourceUtils.getString(R.string.activationID)));
		ViewListeners.setOnClickListener(loadButton, new LoadIwsRunnable());
		setUpFiSelection();
	}

	@Override
	protected void navigateBack()
	{
		RootActivity.exitApp();
	}
}
