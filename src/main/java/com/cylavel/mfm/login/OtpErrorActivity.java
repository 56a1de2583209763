/*
 * Error screen for one-time-passcode verification, configured by a Mode passed as the default
 * extra. The two delivery-error modes show a try-again button. RESTART_AUTHENTICATION reruns the
 * latest ConvertUserLoginSession and closes the screen, while BACK_TO_OTP_SELECT_CHANNEL_CATEGORY
 * returns to channel category selection. FAILURE reports that no channels were found and, when
 * telephony is available, offers a button that dials the institution's phone. Back returns
 * normally only in BACK_TO_OTP_SELECT_CHANNEL_CATEGORY mode and restarts the app otherwise.
 */
package com.cylavel.mfm.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.TelephonySupport;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class OtpErrorActivity extends MfmActivity {
	public enum Mode {
		FAILURE, RESTART_AUTHENTICATION, BACK_TO_OTP_SELECT_CHANNEL_CATEGORY
	}

	@InjectView(R.id.appBarStatusIcon)
	protected ImageView statusIcon;
	@Inject
	private InstitutionSettings otpSession;
	@InjectView(R.id.appBarStatusText)
	private TextView statusText;
	@InjectView(R.id.failureMessage)
	private TextView failureMessageView;
	@InjectView(com.cylavel.mfm.common.R.id.buttonPanel)
	private View buttonPanel;
	@InjectView(R.id.actionButton)
	private Button actionButton;

	private Mode mode;

	public OtpErrorActivity() {
		super(UiRegionRegistry.mfaOtpErrorRegion, new MfmActivity.Options().withoutDrawer());
	}

	@Override
	protected void updateVisibility() {
		inflateContent(R.layout.otp_error_activity, 0, R.layout.status_activity_layout_appbar_collapsing);
		setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundCanceled));
		statusIcon.setImageResource(R.drawable.mask_status_failed);

		// The extra must be a non-null Mode; switching on a null enum throws NullPointerException.
		mode = (Mode) getDefaultExtra();
		switch (mode) {
			case RESTART_AUTHENTICATION:
			case BACK_TO_OTP_SELECT_CHANNEL_CATEGORY:
				setTitle(R.string.otpPinEntryTitle);
				statusText.setText(R.string.otpDeliveryErrorTitle);
				failureMessageView.setText(MfmApp.getString(R.string.otpDeliveryErrorMessage));
				AndroidUtils.setVisible(buttonPanel, true);
				actionButton.setText(R.string.otpTryAgainButton);
				ViewListeners.setOnClickListener(actionButton, new Runnable() {
					@Override
					public void run() {
						// mode is read when the button is clicked, separating the two
						// delivery-error cases that share this listener.
						if (mode == Mode.RESTART_AUTHENTICATION) {
							ResourceUtils.ServiceRegistry.getInstance(ConvertUserLoginSession.class).getLatest();
							finish();
						} else {
							// CLEAR_TOP returns to an existing channel category screen instead of
							// stacking a new one.
							ActivityLauncher.create()
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.launchForResultAndFinishTo(SelectOtpChannelCategoryActivity.class);
						}
					}
				});
				break;

			case FAILURE:
				setTitle(R.string.otpSelectVerificationMethodTitle);
				statusText.setText(R.string.otpChannelsNotFoundErrorTitle);
				failureMessageView.setText(MfmApp.getString(R.string.otpChannelsNotFoundErrorMessage));
				// Without telephony the button panel is hidden and no listener is set.
				AndroidUtils.setVisible(buttonPanel, TelephonySupport.available);
				if (TelephonySupport.available) {
					actionButton.setText(R.string.otpCallNowButton);
					ViewListeners.setOnClickListener(actionButton, new Runnable() {
						@Override
						public void run() {
							// ACTION_DIAL opens the dialer with the number filled in; the user
							// still places the call.
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + otpSession.phone)));
						}
					});
				}
				break;
		}
	}

	@Override
	protected void navigateBack() {
		// Only this mode has a sensible previous screen; every other mode restarts the app.
		if (mode == Mode.BACK_TO_OTP_SELECT_CHANNEL_CATEGORY) {
			super.navigateBack();
		} else {
			RootActivity.restartApp();
		}
	}
}
