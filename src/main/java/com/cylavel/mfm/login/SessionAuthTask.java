/*
 * Authenticates in the background with a chosen credential, such as the account number LoginFlow
 * picks. On success it records the credential as the session and passes the response back into
 * LoginFlow.handleAuthResponse. On failure, an expired session restarts the app through LoginFlow.
 * The agreement state is always reset, and stored session data is cleared only when the current
 * activity is a LoginActivity.
 */
package com.cylavel.mfm.login;

import android.app.Activity;

import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.ui.StatusDialogTask;

import javax.inject.Inject;
import javax.inject.Provider;

@AuthSessionScoped
public class SessionAuthTask extends StatusDialogTask {

    @Inject
    private SessionStorageGateway sessionCleaner;
    @Inject
    private AgreementUpdater sessionManager;
    @Inject
    private MwMultiStepAuthService authService;
    @Inject
    private AuthSessionState authSessionState;
    @Inject
    private LoginFlow loginFlow;
    @Inject
    private AuthComponent authStateHolder;
    @Inject
    private Provider<Activity> activityProvider;

    private AuthResponse authResponse;

    private final String credential;

    public SessionAuthTask(String credential) {
        this.credential = credential;
    }

    @Override
    protected void doInBackground() {
        authResponse = authService.authenticateWithDsMember(credential);
    }

    @Override
    protected void onComplete() {
        if (isSucceeded()) {
            // Set before handleAuthResponse, because completeSignIn then calls
            // findSelectedAccountNumber, which matches accounts against this session value.
            authSessionState.session = credential;
            loginFlow.handleAuthResponse(authResponse);
        } else {
            if (isFailed()) {
                LoginFlow.handleAuthError(getFailure());
            }

            final Activity activity = activityProvider.get();
            sessionManager.reset();
            if (activity instanceof LoginActivity) {
                sessionCleaner.clear();
            }
        }
    }
}
