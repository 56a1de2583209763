/*
 * Lockout screen for the user region, without an app bar. On each visibility update it fills the
 * title, message and a note built as HTML with a tel: link and the support phone, plus spoken text
 * for screen readers. Back navigation logs the user out instead of returning.
 */
package com.cylavel.mfm;

import android.text.Html;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.accessibility.SpokenTextFormatter;
import com.cylavel.mfm.layered_security.LockoutActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class UserLockoutActivity extends LockoutActivity
{
	@InjectView( R.id.lockoutMessage )
	private TextView lockoutMessage;

	public UserLockoutActivity()
	{
		super( UiRegionRegistry.userLockoutRegion, new MfmActivity.Options().setAppBarVisible( false ) );
	}

	@Override
	protected void updateVisibility()
	{
		super.updateVisibility();

		setTitle( R.string.teLockoutTitle );
		lockoutMessage.setText( ResourceUtils.getText( R.string.teLockoutMessage ) );

		// The note resource gets the scheme and the phone number filled in, then it is rendered as
		// HTML so the number works as a tel: link.
		lockoutNote.setText( Html.fromHtml( MfmApp.getString(
				R.string.teLockoutNote,
				"telScheme", "tel:",
				"support_phone", MfmApp.getSupportPhone() ) ) );

		// Screen readers get a separate text where the phone number is formatted by
		// SpokenTextFormatter.pronounceNumeric.
		lockoutNote.setContentDescription( MfmApp.getString(
				R.string.teLockoutNoteAccessibilityText,
				"support_phone", SpokenTextFormatter.pronounceNumeric( MfmApp.getSupportPhone() ) ) );
	}

	@Override
	protected void navigateBack()
	{
		// Back does not return to the previous screen; it goes through RootActivity's lockout
		// logout.
		RootActivity.logoutOnLockout();
	}
}
