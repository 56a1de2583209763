/*
 * Holds the login screen's credential and option state and publishes it to the view as LiveData:
 * username, password field, remember checkbox, biometric state and a loading flag. The view sends
 * edits in through setUsername, setCredentials, setPassword and setRememberChecked, which update
 * the private CredentialState and publish fresh snapshot objects. When a saved encrypted password
 * applies, the password field shows a fixed mask instead of the real value. validateLogin checks
 * the entered credentials against the institution's credential-storage mode. It then returns an
 * AuthError for the view to handle, encrypts the typed password asynchronously first, or calls
 * performLogin directly. performLogin starts a ConvertUserLoginSession and mirrors its loading
 * LiveData into loadingData, and refreshes the fields when loading ends.
 */
package com.cylavel.mfm.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.NuanceMessagingManager;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.auth.AgreementStatusProvider;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.biometric.BiometricLoginController;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.CredentialStorage;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;
import javax.inject.Provider;

public class LoginViewModel extends ViewModel {
	/**
	 * Results of validateLogin; NO_ERROR is also returned when the call is skipped because a login
	 * is loading, or when encryption was started and login will follow asynchronously.
	 */
	public enum AuthError {
		EMPTY_CREDENTIALS, NO_SCREEN_LOCK, CONFIRM_PASSWORD_SAVE, ENCRYPT_PASSWORD, NO_ERROR
	}

	public static class UsernameState {
		String username;
	}

	public static class PasswordFieldState {
		String password;
		boolean masked;
	}

	/**
	 * Snapshot of the remember checkbox; callers copy the current value and set the copy so
	 * observers receive a new object on each change.
	 */
	public static class RememberState {
		boolean enabled;
		boolean visible;
		boolean checked;
		String label;

		public RememberState() {
		}

		/**
		 * Throws NullPointerException if that is null; rememberState always holds a value once the
		 * constructor has run, because setUsername reaches updateRememberOptions.
		 */
		public RememberState(RememberState that) {
			this.enabled = that.enabled;
			this.visible = that.visible;
			this.checked = that.checked;
			this.label = that.label;
		}
	}

	@Inject
	protected Tracer appSession;
	@Inject
	private AuthComponent authStateManager;
	@Inject
	private SessionStorageGateway authService;
	@Inject
	private AgreementUpdater sessionCache;
	@Inject
	private InstitutionSettings settings;
	@Inject
	private Provider<MemberAccountSettings> accountProvider;
	@Inject
	private Provider<AgreementStatusProvider> authSessionProvider;
	@Inject
	private Provider<AuthSessionState> authRequestProvider;
	@Inject
	private BiometricLoginController biometricHelper;
	@Inject
	private Provider<ConvertUserLoginSession> mfaProvider;
	@Inject
	private AppStartup bootstrapper;
	@Inject
	private CryptoService encryptor;
	/**
	 * True after setUsername or suspendTextSync, false after setCredentials; applyCredentials
	 * reads the previous value before overwriting it.
	 */
	private boolean textSyncSuspended;

	/**
	 * Working copy of the entered credentials plus the matching saved account. password is the
	 * displayed text, which may be the mask. rawPassword is the encrypted form of typed text once
	 * encryption finishes. getPassword chooses between that and the account's saved encrypted
	 * password.
	 */
	private class CredentialState {
		String username;
		String password;
		boolean rememberMe;
		boolean savePassword;
		String rawPassword;
		boolean masked;
		MemberAccountSettings account;

		public void setAccount(String id) {
			// Returning early for the same id keeps the current password and mask; a null id with
			// a null username also ends here.
			if (StringUtils.equals(username, id))
				return;
			// An unknown id leaves account null, which clears any mask in updateMask; for example
			// "jdoe" with no saved entry gives account null and username "jdoe".
			account = (MemberAccountSettings) settings.getUsersByKey().get(id);
			if (account != null) {
				username = account.userId;
			} else {
				username = id;
			}

			// Without a username there is nothing to fill in, so the password text is dropped too.
			if (username == null) {
				password = null;
			}

			updateMask();
		}

		boolean isPasswordSaved() {
			// True only in SAVE_PASSWORD mode for a saved account that has autocomplete on and a
			// non-empty encrypted password.
			return account != null && settings.credentialStorage == CredentialStorage.SAVE_PASSWORD
				&& account.passwordAutocomplete && StringUtils.isNotEmpty(account.encryptedPassword);
		}

		/* handle masked password logic */
		void updateMask() {
			// When the mask no longer applies, the placeholder text is dropped so it is never
			// treated as a typed password.
			if (masked && !isPasswordSaved()) {
				password = null;
			}
			masked = isPasswordSaved();

			if (masked) {
				password = "******";
			}
		}

		/* set displayed password */
		void setDisplayedPassword(String val) {
			// Unchanged text, such as the view echoing back the mask, is ignored. Any other text
			// unmasks the field and discards rawPassword, so validateLogin encrypts the new text.
			if (StringUtils.equals(password, val))
				return;
			password = val;
			if (masked) {
				masked = false;
			}
			rawPassword = null;
		}

		/* returns the saved or the freshly encrypted password depending on masked state */
		String getPassword() {
			// While unmasked, rawPassword is null until biometricCheck finishes and
			// setSavedPassword stores the encrypted value.
			return masked ? (account == null ? null : account.encryptedPassword) : rawPassword;
		}
	}

	private final CredentialState credentials = new CredentialState();

	private final androidx.lifecycle.MutableLiveData<UsernameState> usernameState = new androidx.lifecycle.MutableLiveData<>();
	/**
	 * Each private mutable holder is exposed read-only to the view through the public field after
	 * it.
	 */
	public LiveData<UsernameState> usernameData = usernameState;
	private final androidx.lifecycle.MutableLiveData<PasswordFieldState> loginFieldState = new androidx.lifecycle.MutableLiveData<>();
	public LiveData<PasswordFieldState> loginFieldData = loginFieldState;
	private final androidx.lifecycle.MutableLiveData<RememberState> rememberState = new androidx.lifecycle.MutableLiveData<>();
	public LiveData<RememberState> rememberData = rememberState;
	private final androidx.lifecycle.MutableLiveData<BiometricLoginController.BiometricState> biometricState = new androidx.lifecycle.MutableLiveData<>();
	public LiveData<BiometricLoginController.BiometricState> biometricData = biometricState;
	private final androidx.lifecycle.MutableLiveData<Boolean> loadingState = new androidx.lifecycle.MutableLiveData<>();
	public LiveData<Boolean> loadingData = loadingState;

	public LoginViewModel() {
		// Must run first, because every following step uses injected fields. The field
		// initializers, including the observers and both operations declared further down, have
		// already run before this body.
		ResourceUtils.ServiceRegistry.injectMembers(this);

		// Runs logoutTask, whose load body starts encryptor before any password needs encrypting.
		logoutTask.getLatest();
		bootstrapper.failPendingAuth();

		// set activation ID if not set
		if (StringUtils.isEmpty(IwsHosts.getHost()) && !ResourceConstants.showActivation) {
			IwsHosts.setHost(ResourceUtils.getString(R.string.activationID));
		}

		resetAuthHelpers();
		initBiometrics();

		String userId = null;
		// The last user is reused only if still among the saved users; otherwise setUsername(null)
		// returns early in setAccount and leaves the form empty.
		if (settings.getUsersByKey().get(settings.lastLoggedUserId) != null) {
			userId = settings.lastLoggedUserId;
		}
		setUsername(userId);

		// observeForever is used because a ViewModel has no lifecycle owner; onCleared removes it.
		rememberData.observeForever(rememberObserver);
	}

	private final Observer<RememberState> rememberObserver = this::syncRememberToCredentials;
	private final Observer<Boolean> loginLoadingObserver = this::onLoadingChanged;
	private ConvertUserLoginSession currentLoginSession;

	/**
	 * Recomputes rememberMe and savePassword from the checkbox each time a new remember state is
	 * published.
	 */
	private void syncRememberToCredentials(RememberState remember) {
		if (remember == null)
			return;

		// sync credentials active settings with view model remember state
		credentials.rememberMe = isRememberAllowed(remember.checked);
		credentials.savePassword = isSavePasswordChecked(remember.checked);
	}

	@Override
	protected void onCleared() {
		// Observers added with observeForever stay registered until removed, so both are detached
		// here.
		rememberData.removeObserver(rememberObserver);
		if (currentLoginSession != null)
			currentLoginSession.loading.removeObserver(loginLoadingObserver);
		super.onCleared();
	}

	public void resetAuthHelpers() {
		authStateManager.reset();
		sessionCache.reset();
		authService.reset();
	}

	private void initBiometrics() {
		biometricHelper.clearCredentials();
		LoginFlow.resetSessionState();
	}

	/**
	 * Clears biometric credentials, then republishes biometric and remember state for the current
	 * account and reapplies the mask.
	 */
	public void reloadCredentials() {
		initBiometrics();
		showBiometricPrompt(credentials.account);
		updateRememberOptions(credentials.account);
		credentials.updateMask();
	}

	/**
	 * Lighter than reloadCredentials: the remember options and biometric credentials are left as
	 * they are; called when a login finishes loading.
	 */
	private void refreshFields() {
		showBiometricPrompt(credentials.account);
		credentials.updateMask();
	}

	/* UPDATE REMEMBER OPTIONS */
	private void updateRememberOptions(UserProfile acct) {
		// Builds a fresh state from the storage mode. With no saved account, DEFAULT_ON starts
		// checked and DEFAULT_OFF unchecked. In SAVE_PASSWORD the checkbox is hidden for
		// fingerprint accounts. USERNAME_ONLY and DISABLED leave it disabled and, by default,
		// invisible.
		RememberState rememberActual = new RememberState();
		switch (settings.credentialStorage) {
			case REMEMBER_USERNAME_DEFAULT_OFF:
				rememberActual.enabled = true;
				rememberActual.visible = true;
				rememberActual.label = ResourceUtils.getString(R.string.labelSaveUserId);
				rememberActual.checked = acct != null && (acct.hasUserId || acct.fingerprintEnabled);
				break;
			case REMEMBER_USERNAME_DEFAULT_ON:
				rememberActual.enabled = true;
				rememberActual.visible = true;
				rememberActual.label = ResourceUtils.getString(R.string.labelSaveUserId);
				rememberActual.checked = acct == null || acct.hasUserId || acct.fingerprintEnabled;
				break;
			case SAVE_PASSWORD:
				rememberActual.enabled = true;
				rememberActual.visible = (acct == null || !acct.fingerprintEnabled);
				rememberActual.label = settings.featureFlags.savePasswordLabel;
				rememberActual.checked = acct != null && acct.passwordAutocomplete;
				break;
			case USERNAME_ONLY:
			case DISABLED:
				rememberActual.enabled = false;
				break;
			default:
				break;
		}

		rememberState.setValue(rememberActual);

		// Set directly because during construction rememberObserver is not yet registered when
		// this first runs.
		credentials.rememberMe = isRememberAllowed(rememberActual.checked);
		credentials.savePassword = isSavePasswordChecked(rememberActual.checked);
	}

	public void setRememberChecked(boolean checked) {
		// Copies the current state; when the checkbox is disabled or hidden the unchanged copy is
		// republished, so the view is reset to it.
		RememberState remember = new RememberState(rememberData.getValue());
		// check/uncheck the remember me checkbox only if it is not disabled/hidden
		if (remember.enabled && remember.visible) {
			// if we are trying to uncheck (remove saved credentials) check if should prompt the user
			if (!checked && promptSaveCredential(credentials.username)) {
				// if prompt is shown for removing credentials, the checkbox state is controlled in the
				// prompt callbacks. we should not check it here at all.
				return;
			}
			remember.checked = checked;
		}

		// notify observers
		rememberState.setValue(remember);
	}

	private boolean promptSaveCredential(String loginName) {
		// Turns off password autocomplete for the saved account and saves app state before
		// deciding whether to prompt.
		MemberAccountSettings account = (MemberAccountSettings) settings.getUsersByKey().get(loginName);
		if (account == null)
			return false;

		if (account.passwordAutocomplete) {
			account.passwordAutocomplete = false;
			AppState.cacheRefresher.save();
		}

		// prompt only for accounts with biometric login enabled
		if (account.fingerprintEnabled) {
			boolean unSaved = settings.credentialStorage == CredentialStorage.REMEMBER_USERNAME_DEFAULT_OFF
				|| settings.credentialStorage == CredentialStorage.REMEMBER_USERNAME_DEFAULT_ON;
			if (unSaved) {
				// Republishes the still-checked state. The biometric callback
				// applyAccountSelection unchecks it later, and returning true stops the caller
				// from changing it now.
				rememberState.setValue(new RememberState(rememberData.getValue()));

				biometricHelper.authenticate(account, () -> applyAccountSelection(account));
				return true;
			}
		}
		return false;
	}

	/**
	 * Callback after biometric authentication during unchecking: clears the checkbox and
	 * republishes the biometric state for that account.
	 */
	private void applyAccountSelection(MemberAccountSettings account) {
		RememberState remember = new RememberState(rememberData.getValue());
		remember.checked = false;
		rememberState.setValue(remember);
		showBiometricPrompt(account);
	}

	public void setUsername(String val) {
		// The username serves as both account key and display text, and sync stays suspended
		// afterwards.
		applyCredentials(val, val, true);
	}

	public void setCredentials(String username, CharSequence val) {
		applyCredentials(username, val, false);
	}

	private void applyCredentials(String username, CharSequence val, boolean suspendSync) {
		// When the previous call left sync suspended and the shown username is longer than
		// preset.maxLength, val becomes the lookup key. For example, with maxLength 8 and
		// "abcdefghij" shown, val is used.
		if (textSyncSuspended && exceedsMaxLength()) {
			credentials.setAccount(val == null ? null : val.toString());
		} else {
			credentials.setAccount(username);
		}

		textSyncSuspended = suspendSync;
		updateRememberOptions(credentials.account);
		showBiometricPrompt(credentials.account);

		UsernameState uiState = new UsernameState();
		uiState.username = credentials.username;
		usernameState.setValue(uiState);

		PasswordFieldState password = new PasswordFieldState();
		password.password = credentials.password;
		password.masked = credentials.masked;
		loginFieldState.setValue(password);
	}

	/**
	 * Marks the entered text as edited by the user.
	 */
	public void suspendTextSync() {
		textSyncSuspended = true;
	}

	private boolean exceedsMaxLength() {
		UsernameState currentState = usernameData.getValue();
		// A maxLength of 0 or less means no limit, so this is then false.
		return currentState != null
			&& currentState.username != null
			&& settings.preset.maxLength > 0
			&& currentState.username.length() > settings.preset.maxLength;
	}

	/*
	 * SET PASSWORD
	 */
	public void setPassword(String password, CharSequence val) {
		// While masked, the editor's text val replaces the password argument.
		if (credentials.masked) {
			password = (val == null ? null : val.toString());
		}

		credentials.setDisplayedPassword(password);

		PasswordFieldState state = new PasswordFieldState();
		state.password = credentials.password;
		state.masked = credentials.masked;
		loginFieldState.setValue(state);
	}

	/**
	 * Publishes the biometric login state for the given account.
	 */
	public void showBiometricPrompt(MemberAccountSettings account) {
		BiometricLoginController.BiometricState state = biometricHelper.buildState(account);
		// postValue dispatches later on the main thread, unlike the setValue calls elsewhere.
		biometricState.postValue(state);
	}

	/*
	 * get checked status of save remember checkbox
	 *
	 */
	public boolean isRememberAllowed(boolean checked) {
		boolean rememberAllowed = false;
		// In USERNAME_ONLY and SAVE_PASSWORD the username is remembered whatever the checkbox
		// says; in the username-remember modes it follows the checkbox.
		switch (settings.credentialStorage) {
			case REMEMBER_USERNAME_DEFAULT_ON:
			case REMEMBER_USERNAME_DEFAULT_OFF:
				rememberAllowed = checked;
				break;
			case USERNAME_ONLY:
			case SAVE_PASSWORD:
				rememberAllowed = true;
				break;
			case DISABLED:
			default:
				rememberAllowed = false;
				break;
		}
		return rememberAllowed;
	}

	/**
	 * gets the checked status of save password checkbox
	 *
	 * @param checked 'remember me' checkbox state
	 */
	public boolean isSavePasswordChecked(boolean checked) {
		// Only SAVE_PASSWORD mode with the checkbox checked saves the password.
		return settings.credentialStorage == CredentialStorage.SAVE_PASSWORD && checked;
	}

	/*
	 * LOADING
	 */
	public void hideLoading() {
		loadingState.setValue(false);
	}

	/*
	 * VALIDATE AND LOGIN
	 **/
	public AuthError validateLogin() {
		// skip while a login is already in progress
		if (Boolean.TRUE.equals(loadingData.getValue())) {
			return AuthError.NO_ERROR;
		}

		String loginName = credentials.username;

		// check for empty credentials
		if (StringUtils.isEmpty(loginName) || StringUtils.isEmpty(credentials.password)) {
			ViewAnalytics.setPendingLabel("EMPTY_LOGIN_FIELDS");
			return AuthError.EMPTY_CREDENTIALS;
		}

		boolean savePassword = credentials.savePassword;

		// check for missing screen lock
		if (savePassword && settings.featureFlags.screenLockRequired && !AndroidUtils.isDeviceSecure())
			return AuthError.NO_SCREEN_LOCK;

		// check for missing confirmation
		if (savePassword && !settings.noSavePasswordWarningUserIds.contains(loginName)) {
			ViewAnalytics.setPendingLabel("SAVE_PASSWORD_WARNING");
			return AuthError.CONFIRM_PASSWORD_SAVE;
		} else if (!savePassword) {
			settings.noSavePasswordWarningUserIds.remove(loginName);
		}

		// encrypt the entered password before logging in
		if (StringUtils.isEmpty(credentials.getPassword())) {
			biometricCheck.executeAsync(credentials.password).then(this::loginAfterConfirm);
			return AuthError.NO_ERROR;
		}

		// perform login
		performLogin(credentials.username, credentials.getPassword(), credentials.rememberMe, savePassword, true);
		return AuthError.NO_ERROR;
	}

	private void loginAfterConfirm() {
		performLogin(credentials.username, credentials.getPassword(), credentials.rememberMe, credentials.savePassword, false);
	}

	public boolean hasPendingBiometric() {
		return biometricCheck.hasPending();
	}

	public void autoLoginIfSaved() {
		// Uses the account's stored encrypted password and forces remember and save on; runs only
		// for fingerprint-enabled accounts.
		if (credentials.account != null && credentials.account.fingerprintEnabled) {
			performLogin(credentials.account.userId, credentials.account.encryptedPassword, true, true, true);
		}
	}

	/**
	 * Setting the loading flag before any other work makes a repeated call return at the guard.
	 * The password is stored with the username in authService. The flags go onto the provided
	 * account, and the pending biometric result is consumed as retryCount. appCrashRecovery is
	 * passed on as agreementRequired.
	 */
	void performLogin(String loginName, String password, boolean remember, boolean savePassword, boolean appCrashRecovery) {
		// skip while a login is already in progress
		if (Boolean.TRUE.equals(loadingData.getValue()))
			return;

		// close existing chat
		NuanceMessagingManager.closeStalledChat();

		// set loading flag
		loadingState.setValue(true);

		// rebuild session
		appSession.restart();

		// update session state
		authService.putValue(loginName, password);
		settings.lastLoggedUserId = loginName;

		MemberAccountSettings account = accountProvider.get();
		account.hasUserId = remember;
		account.passwordAutocomplete = savePassword;

		sessionCache.setAgreementStatus(authSessionProvider.get().getAgreementStatus());

		AuthSessionState authSessionState = authRequestProvider.get();
		authSessionState.retryCount = biometricHelper.consumePendingResult();
		authSessionState.agreementRequired = appCrashRecovery;

		// initialize login session
		ConvertUserLoginSession loginSession = mfaProvider.get();
		// Called for each new session. The previous session's listener is removed first.
		if (currentLoginSession != null)
			currentLoginSession.loading.removeObserver(loginLoadingObserver);
		currentLoginSession = loginSession;
		loginSession.loading.observeForever(loginLoadingObserver);
		loginSession.fetchDefault();

		// persist app state
		AppState.cacheRefresher.save();
	}

	private void onLoadingChanged(Boolean loadingValue) {
		// A null value means the session has not published yet, so it is ignored.
		if (loadingValue == null)
			// not initialized
			return;

		// update view model
		loadingState.postValue(loadingValue);

		// trigger ui reset if everything is done
		if (!loadingValue) {
			refreshFields();
		}
	}

	/*
	 * PASSWORD ENCRYPTION PROMISE
	 **/
	private final UnaryOperation<String> biometricCheck = new UnaryOperation<String>() {
		String encrypted;

		@Override
		protected void onFailure(String val) {
			showError(val);
		}

		@Override
		protected void onFinish(String val) {
			persistEncrypted(val);
		}

		// @formatter:off

		@Override
		protected void doWork(String streamed) { encryptPassword(streamed); }
		protected void encryptPassword(String val) { encrypted = encryptor.encrypt(val.getBytes(com.google.common.base.Charsets.UTF_8)); }
		protected void persistEncrypted(String val) { setSavedPassword(encrypted); }
		protected void showError(String val) { DialogBuilder.showError(getLastError(), logoutTask::getLatest);}

		// @formatter:on
	};

	/**
	 * Its load body starts encryptor; the constructor and the encryption error dialog both trigger
	 * it.
	 */
	private final ResourceLoader logoutTask = new ResourceLoader() {
		@Override
		protected void onLoadBody() {
			encryptor.start();
		}
	};

	public void setSavedPassword(String password) {
		// Only rawPassword changes; the displayed text and mask state stay as they are.
		credentials.rawPassword = password;
	}
}
