/*
 * Signs in for the voice assistant as an AsyncStepTask: validate pulls InstitutionSettings,
 * AccountsStore and the multi-step auth service from the injector, load authenticates with the
 * widget scope, and apply stores the resulting session. load needs the services set by validate,
 * and apply needs the authResponse and selectedAccountNumber left by load. An account-selector
 * response leads to a second sign-in as the member whose account matches the stored
 * voice-assistant member hash. Every other extra action ends in an exception.
 */
package com.cylavel.mfm.voice_assistant;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthScope;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.AuthTokenManager;
import com.cylavel.mfm.auth.ExpiringToken;
import com.cylavel.mfm.auth.MemberNotFoundException;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.AuthExtraAction;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.util.MfmUtils;

public class LoginTask extends AsyncStepTask {

    private InstitutionSettings settings;
    private AccountsStore memberStore;
    private MwMultiStepAuthService authService;
    private AuthResponse authResponse;
    /**
     * Stays null when the first response has no extra action and no member accounts, and is then
     * stored as the session as it is.
     */
    private String selectedAccountNumber = null;
    private Runnable onSuccess;

    LoginTask(TaskCallback onComplete, Runnable onSuccess) {
        super(onComplete);
        this.onSuccess = onSuccess;
    }

    @Override
    protected void validate() {
        settings = ResourceUtils.injector.getInstance(InstitutionSettings.class);
        memberStore = ResourceUtils.injector.getInstance(AccountsStore.class);
        authService = ResourceUtils.injector.getInstance(MwMultiStepAuthService.class);
    }

    @Override
    protected void load() {
        authenticate();
    }

    @Override
    protected void apply() {
        saveSession();
    }

    private void authenticate() {
        authResponse = authService.authenticateWithScope(MwMultiStepAuthService.AuthType.NORMAL, AuthScope.WIDGET);
        AuthExtraAction extra = authResponse.extraActionId;

        // With no extra action, the first returned member account becomes the session; from
        // accounts 123 and 456, 123 is picked.
        if (extra == null) {
            if (CollectionUtils2.isNotEmpty(authResponse.memberAccounts)) {
                memberStore.setAccounts(authResponse.memberAccounts);
                selectedAccountNumber = authResponse.memberAccounts.get(0).number;
            }

            return;
        }

        if (extra == AuthExtraAction.ACCOUNT_SELECTOR) {
            var memberAccount = MfmUtils.findMemberAccount(settings.voiceAssistantMemberHash, authResponse.memberAccounts);

            if (memberAccount == null) {
                throw new MemberNotFoundException();
            }

            memberStore.setAccounts(authResponse.memberAccounts);
            selectedAccountNumber = memberAccount.number;
            // The member-level response replaces the first one, so saveSession stores its tokens;
            // this response must not ask for any further action.
            authResponse = authService.authenticateWithDsMember(selectedAccountNumber);
            extra = authResponse.extraActionId;
            if (extra != null) {
                throw new RuntimeException("Login requires: " + extra);
            }

            return;
        }

        throw new RuntimeException("Login requires: " + extra);
    }

    /**
     * If the component is already authenticated, this only runs onSuccess and leaves the existing
     * session untouched. Otherwise it stores the session and token and marks the component
     * authenticated, without running onSuccess.
     */
    private void saveSession() {
        var auth = ResourceUtils.injector.getInstance(AuthComponent.class);

        if (auth.isAuthenticated()) {
            onSuccess.run();
            return;
        }

        var authSessionState = ResourceUtils.injector.getInstance(AuthSessionState.class);

        authSessionState.session = selectedAccountNumber;
        authSessionState.expiringToken = new ExpiringToken(authResponse.accessToken, authResponse.refreshToken, authResponse.expiresIn);
        auth.markAuthenticated();

        var authTokenManager = ResourceUtils.injector.getInstance(AuthTokenManager.class);
        // An existing token in AuthTokenManager is kept; the new token is only seeded when none is
        // set.
        if (authTokenManager.getToken() == null) {
            authTokenManager.setToken(authSessionState.expiringToken);
        }
    }
}
