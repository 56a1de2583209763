/*
 * Login screen for institutions that use a configurable login wizard. It parses the cached first
 * wizard step to limit the username field and to show optional enrollment and forgot-username
 * links. On sign-in it validates the username, writes it into the auth session state and runs
 * WizardLoginStep. That task authenticates in wizard-flow mode. For the "Login" wizard it submits
 * the username and the password login mode as the first step, then opens AuthWizardActivity to
 * continue. A step hash mismatch clears the cached step and restarts the app.
 */
package com.cylavel.mfm.login;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.configurable_fields.AuthWizardActivity;
import com.cylavel.mfm.configurable_fields.BaseConfigurableFieldsActivity;
import com.cylavel.mfm.configurable_fields.PublicConfigurableWizardService;
import com.cylavel.mfm.configurable_fields.json.Action;
import com.cylavel.mfm.configurable_fields.json.EventStep;
import com.cylavel.mfm.configurable_fields.json.Field;
import com.cylavel.mfm.configurable_fields.json.SubmitStepRequest;
import com.cylavel.mfm.configurable_fields.json.WizardResponse;
import com.cylavel.mfm.iws.CredentialStorage;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import roboguice.inject.InjectView;

public class OfmWizardLoginActivity extends BaseLoginActivity {
	private static final int MENU_CLEAR_STEP_ID = 2;
	private EventStep loginStep;
	private Field userNameField;
	@InjectView(R.id.forgotUsernameLink)
	private TextView forgotUsernameView;
	@Inject
	private Provider<WizardLoginStep> wizardProvider;
	@InjectView(R.id.userEnrollmentLink)
	private TextView userEnrollmentView;
	/**
	 * Bound to the sign-in button in performBack.
	 */
	private final Runnable submitAction;

	{
		submitAction = this::attemptLogin;
	}

	@Override
	void updateSecureFlag() {
		setContentView(R.layout.activity_ofm_wizard_login);

		if (MfmApplication.DebugFlags.debuggable) {
			addMenuItem(0, MENU_CLEAR_STEP_ID, 0, R.string.menuDebugClearCachedStep, 0);
		}

		// Without a cached first step the app restarts. The code below is skipped, as it expects a
		// non-null step.
		if (loginState.loginWizardFirstStep == null) {
			RootActivity.restartApp();
			return;
		}

		// The parsed step must contain a "UserName" field; its maxLength, minLength and
		// placeholder drive the input.
		loginStep = MfmBaseRequest.parseJson(loginState.loginWizardFirstStep, EventStep.class);
		userNameField = loginStep.getField("UserName");

		// set input params
		AndroidUtils.setMaxLength(usernameInput.getEditText(), userNameField.maxLength);
		usernameInput.getEditText().setHint(userNameField.placeholder);
		usernameInput.setHint(userNameField.placeholder);

		// Each link is shown only when the step lists the matching action id; otherwise it keeps
		// its layout visibility.
		if (CollectionUtils2.isNotEmpty(loginStep.actions)) {
			for (Action action : loginStep.actions) {
				if ("UserEnrollment".equals(action.id)) {
					bindActionLink(userEnrollmentView, action);
				}

				if ("ForgotUsername".equals(action.id)) {
					bindActionLink(forgotUsernameView, action);
				}
			}
		}
	}

	@Override
	protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
		// On success for request code 4, this screen is relaunched fresh and the current instance
		// finished.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			startActivityAndFinish(OfmWizardLoginActivity.class);
		}
	}

	@Override
	void performBack() {
		setTitle(R.string.titleAccountLogin);
		ViewListeners.setOnClickListener(signInButton, submitAction);
		MfmUtils.setFooterText(formFooter, MfmApp.getServiceConfig().settings.footerTexts.primary,
			MfmApp.getServiceConfig().settings.footerTexts.secondary);
	}

	@Override
	protected boolean onMenuItemClicked(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_CLEAR_STEP_ID:
				// attemptLogin sends stepHash as authFlowId, so the next login carries this value.
				loginStep.stepHash = "someInvalidHash";
				return true;
			default:
				return super.onMenuItemClicked(item);
		}
	}

	/**
	 * A single instance per auth session, fetched from wizardProvider by attemptLogin.
	 */
	@AuthSessionScoped
	static class WizardLoginStep extends AuthErrorTask {

		@Inject
		private PublicConfigurableWizardService wizardService;
		private WizardResponse wizardResponse;

		@Override
		protected AuthResponse fetchAuthResponse() {
			AuthResponse authResponse = authService.authenticate(MwMultiStepAuthService.AuthType.WIZARD_FLOW);
			// Other wizards are returned as they are. For "Login", the UserName and LoginMode
			// field ids come from the current event step. The response session becomes the nonce,
			// and the returned next step replaces the current one.
			if (!"Login".equalsIgnoreCase(authResponse.wizardId)) {
				return authResponse;
			}
			List<SubmitStepRequest.Value> values = new ArrayList<>();
			EventStep eventStep = authSessionState.currentEventStep;
			values.add(new SubmitStepRequest.Value(eventStep.getField("UserName").id, authSessionState.userLogin));
			values.add(new SubmitStepRequest.Value(eventStep.getField("LoginMode").id, "password"));
			authSessionState.nonce = authResponse.session;
			wizardResponse = wizardService.submitStep(new SubmitStepRequest(authResponse.wizardId, values));
			authSessionState.currentEventStep = wizardResponse.nextStep;
			return null;
		}

		@Override
		protected void onStartBody() {
			ActivityLauncher.startWithNamedExtra(AuthWizardActivity.class, BaseConfigurableFieldsActivity.stateKey, "Login");
		}

		@Override
		protected void onCancelBody() {
			// A step hash mismatch means the cached first step is stale. It is cleared and saved
			// before the restart, so the next start does not reuse it.
			if (getLastError() instanceof PublicConfigurableWizardService.StepHashMismatchError) {
				MfmApp.getInstitution().loginWizardFirstStep = null;
				AppState.cacheRefresher.save();
				RootActivity.restartApp();
				AndroidUtils.showToastResource(R.string.applicationWasRestartedBecauseOfMandatoryIwsUpdate);
			} else {
				super.onCancelBody();
			}
		}
	}

	@Override
	Provider<? extends UnaryOperation> updateAccountSelector() {
		return wizardProvider;
	}

	private void attemptLogin() {
		// The username is trimmed before checks; with minLength 6, "abc" gets the minimum-length
		// error and no login starts.
		String username = usernameInput.getEditText().getText().toString().trim();
		if (StringUtils.isBlank(username)) {
			usernameInput.setError(ResourceUtils.getString(R.string.configurableFields_fieldIsRequired));
			return;
		} else if (username.length() < userNameField.minLength) {
			usernameInput.setError(MfmApp.getString(R.string.configurableFields_enterMinimum, "minLength", userNameField.minLength));
			return;
		}

		sessionManager.removeValue(username);

		MemberAccountSettings account = accountProvider.get();
		// The username is marked as remembered only in SAVE_PASSWORD mode.
		account.hasUserId = loginState.credentialStorage == CredentialStorage.SAVE_PASSWORD;
		loginState.lastLoggedUserId = username;

		authStateStore.setAgreementStatus(authStepProvider.get().getAgreementStatus());
		AuthSessionState authSessionState = authenticatorProvider.get();
		authSessionState.userLogin = username;
		authSessionState.currentEventStep = loginStep;
		// The cached step and its hash seed the session that WizardLoginStep reads.
		authSessionState.authFlowId = loginStep.stepHash;

		wizardProvider.get().fetchDefault();

		// persist app state
		AppState.cacheRefresher.save();
	}

	/**
	 * Shows the link with the action's title and opens the action's deeplink on click.
	 */
	private static void bindActionLink(TextView view, final Action action) {
		AndroidUtils.setVisible(view, true);
		view.setText(action.title);
		ViewListeners.setOnClickListener(view, LoginActivity.linkAction(action.getDeeplink()));
	}
}
