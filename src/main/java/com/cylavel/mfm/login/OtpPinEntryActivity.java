/*
 * Screen where the user types the one-time passcode received over the chosen channel and submits
 * it to OtpVerifier. Each edit clears the field error and enables the submit button only while the
 * text is non-blank. Refreshing shows loading tied to the verifier and the session's display
 * message, plus the verifier's last error if it failed. The selected channel arrives as the
 * default extra and sets the channel icon and the back behaviour.
 */
package com.cylavel.mfm.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.json.OtpChannel;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class OtpPinEntryActivity extends MfmActivity {
	@Inject
	private OtpVerifier otpVerifier;
	@InjectView(R.id.submitButton)
	private Button submitButton;
	@InjectView(R.id.otpPinCodeField)
	private FloatingLabelTextInput pinInputField;
	@InjectView(R.id.otpChannelAddressMessage)
	private TextView channelAddressView;
	@Inject
	private AuthSessionState authRequest;
	@InjectView(R.id.footer)
	private Footer footerView;
	@Inject
	private SessionConfig appContext;
	/**
	 * Null when the screen was opened without a channel; navigateBack then restarts the app.
	 */
	@RecordManaged
	private OtpChannel selectedChannel;
	private final Runnable submitAction;

	public OtpPinEntryActivity() {
		super(UiRegionRegistry.mfaOtpRegion, new MfmActivity.Options().withRootScreen().withoutDrawer());
		// The same action serves the submit button and the keyboard's editor action.
		this.submitAction = this::submitPin;
	}

	private final TextWatcher pinTextWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable v) {
			pinInputField.clearError();
			submitButton.setEnabled(StringUtils.isNotBlank(v));
		}
	};

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.otp_pin_entry_activity);
		setTitle(ResourceUtils.getText(R.string.otpPinEntryTitle));

		selectedChannel = (OtpChannel) getDefaultExtra();
		if (selectedChannel != null) {
			// The icon is set only when a channel was passed in; the tint below applies either
			// way.
			channelAddressView.setCompoundDrawablesWithIntrinsicBounds(MfmUtils.getOtpIcon(selectedChannel.channel), null, null, null);
		}

		AndroidUtils.tintCompoundDrawables(channelAddressView, ResourceUtils.getColor(R.color.iconDisabledOnBackground));

		ViewListeners.addTextWatcher(pinInputField.getEditText(), pinTextWatcher);
		ViewListeners.setOnEditorActionListener(pinInputField.getEditText(), R.integer.imeActionId, submitAction, true);
		ViewListeners.setOnClickListener(submitButton, submitAction);
		MfmUtils.setFooterText(footerView, null, appContext.settings.token.value);
	}

	@Override
	protected void onRefreshData() {
		// Ties the loading display to otpVerifier; the error check below reflects its last run.
		showLoading(new UnaryOperation[]{otpVerifier});
		channelAddressView.setText(authRequest.displayMessage);
		if (otpVerifier.failed) {
			pinInputField.setError(otpVerifier.getLastError().getMessage());
		}
		// Re-derives the button state from the field so it matches the current text after a
		// refresh.
		submitButton.setEnabled(StringUtils.isNotBlank(pinInputField.getEditableText()));
	}

	@Override
	protected void navigateBack() {
		if (selectedChannel == null) {
			RootActivity.restartApp();
		} else {
			super.navigateBack();
		}
	}

	private void submitPin() {
		String pin = pinInputField.getEditableText().toString();
		// A blank PIN only hides the keyboard. Otherwise the tracer is restarted before the PIN
		// goes to the verifier.
		if (StringUtils.isBlank(pin)) {
			AndroidUtils.hideKeyboardOnTopActivity();
		} else {
			tracer.restart();
			otpVerifier.submitPin(pin);
		}
	}
}
