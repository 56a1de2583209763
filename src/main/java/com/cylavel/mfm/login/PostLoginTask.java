/*
 * Loads user data in the background after sign-in and then decides where login goes. LoginFlow
 * passes its offlineMode flag as rememberMe, which sets both the work and the failure handling.
 * When it is false, only initial settings load, the error dialog and finish-on-cancel are off, and
 * a failure only shows a toast. On success, control goes back to LoginFlow.startPostAuthFlow.
 */
package com.cylavel.mfm.login;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.AuthTokenManager;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.push_notifications.PushNotificationManager;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.user_settings.UserSettingsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Provider;

class PostLoginTask extends StatusDialogTask {

    @Inject
    private SessionStorageGateway authFlow;
    @Inject
    private PushNotificationManager.PendingMessageTask pushRegistration;
    @Inject
    private LoginFlow loginFlow;

    @Inject
    private Provider<AuthTokenManager> authProvider;

    @Inject
    private AccountsService accountsService;
    @Inject
    private UserSettingsService userSettings;
    @Inject
    private ExecutorService executor;
    @Inject
    private AuthSessionState authSessionState;
    @Inject
    private AuthComponent loginState;
    @Inject
    private AgreementUpdater sessionState;

    private final boolean rememberMe;

    PostLoginTask(boolean rememberMe) {
        this.rememberMe = rememberMe;
        if (!rememberMe) {
            setShowErrorDialog(false);
            setFinishOnCancel(false);
        }
    }

    @Override
    protected void doInBackground() {
        // The token stored by handleAuthResponse is installed before any load is submitted.
        authProvider.get().setToken(authSessionState.expiringToken);
        final Collection<Runnable> tasks = new ArrayList<>();
        tasks.add(this::loadInitialSettings);

        if (rememberMe) {
            tasks.add(this::loadAccounts);

            tasks.add(pushRegistration);
        }
        // One task is submitted when rememberMe is false and three when it is true, all to the
        // injected executor.
        LangUtils.submitAllAndWait(executor, tasks);
    }

    private void loadInitialSettings() {
        userSettings.loadInitialSettings();
    }

    private void loadAccounts() {
        accountsService.accountsTask.load();
    }

    @Override
    protected void onComplete() {
        // Success continues the login. Failure with rememberMe clears login, agreement and storage
        // state and restarts the app.
        if (isSucceeded()) {
            loginFlow.startPostAuthFlow();
            tracer.finishSuccess();
        } else {
            tracer.finishFailure();
            if (!rememberMe) {
                AndroidUtils.showToast(MfmApp.getErrorMessage(getFailure()));
            } else {
                // If the task neither succeeded nor failed, handleAuthError is skipped, but the
                // resets and the restart still run.
                if (isFailed()) {
                    LoginFlow.handleAuthError(getFailure());
                }
                loginState.reset();
                sessionState.reset();
                authFlow.clear();
                RootActivity.restartApp();
            }
        }
    }

}
