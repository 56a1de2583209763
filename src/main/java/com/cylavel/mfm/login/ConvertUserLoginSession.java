/*
 * Normal-login task scoped to one auth session that adds convert-user handling to AuthErrorTask.
 * On start it sets loading to true and copies the accounts token into the login settings.
 * fetchAuthResponse prefers cached client-auth tokens on secure sessions and otherwise uses the
 * NORMAL flow. On cancel it clears loading and branches on the stored error. A
 * ConvertedUserException only prompts for the enrollment web app. Any other error runs cleanup,
 * then the inherited cancel handling and Tracer.finish.
 */
package com.cylavel.mfm.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.ConvertedUserException;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AuthenticationFailedException;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.SessionExpiredException;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.iws.SessionConfig.AccountConfig.BranchInfo;
import com.cylavel.mfm.menu.MenuNavigator;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;
import javax.inject.Provider;

@AuthSessionScoped
public class ConvertUserLoginSession extends AuthErrorTask {

    @Inject
    private Provider<MfmActivity> activityProvider;
    @Inject
    private QuickBalanceManager quickBalanceHelper;
    @Inject
    private AccountsLoader accountSource;
    @Inject
    private MemberAccountSettings loginSettings;
    @Inject
    private SessionConfig iwsService;
    @Inject
    private MenuNavigator menuNavigator;
    @Inject
    private EltenixManager credentialStore;
    @Inject
    private Tracer sessionController;
    @Inject
    private LoginController authCache;

    /**
     * Only this class writes the flag; observers get the read-only view below.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /** Live data of data request status. Values: true - loading in progress, false - loading completed. */
    public LiveData<Boolean> loading = loadingState;

    @Inject
    private ConvertUserLoginSession() {
    }

    @Override
    protected AuthResponse fetchAuthResponse() {
        // Client-auth tokens are tried only when the session config is secure and the cache
        // returns tokens. An expired session drops through to the NORMAL flow instead of failing
        // the task.
        if (iwsService.secure) {
            var tokens = authCache.fetchAuthResponse();
            if (tokens != null) {
                try {
                    return authService.authenticateWithClientAuth(tokens);
                } catch (SessionExpiredException e) {
                    // fall back to normal authentication
                }
            }
        }
        return authService.authenticate(MwMultiStepAuthService.AuthType.NORMAL);
    }

    @Override
    protected void onStartBody() {
        loadingState.setValue(true);
        // This is set before super.onStartBody(), so the inherited start logic already sees it.
        // onCancelBody later reads the same field.
        loginSettings.encryptedPassword = accountSource.getToken();
        super.onStartBody();
    }

    @Override
    protected void onCancelBody() {
        loadingState.setValue(false);
        var t = getError();
        // A converted user gets no quick balance error, no inherited cancel handling and no
        // Tracer.finish. It gets only the web-app prompt, or an error dialog when no matching
        // branch is configured.
        if (t instanceof ConvertedUserException) {
            var branch = findConvertUserWebApp();
            if (branch == null) {
                DialogBuilder.showError(new ClientMessageException("Web app for converted user enrollment has not been defined"), null);
            } else {
                promptConvertUser(branch);
            }
        } else {
            if (t instanceof AuthenticationFailedException) {
                // The cast inside logAuthFailure relies on this instanceof check.
                AndroidUtils.runOnMainThread(() -> logAuthFailure(t));

                ((LoginActivity) activityProvider.get()).passwordInput.setText(null);
                // The stored value is cleared, together with the credential store, only if the
                // CryptoTask verifies it against the current token.
                if (StringUtils.isNotEmpty(loginSettings.encryptedPassword)) {
                    new CryptoService.CryptoTask(loginSettings.encryptedPassword, accountSource.getToken()) {
                        @Override
                        protected void onVerified() {
                            loginSettings.encryptedPassword = null;
                            credentialStore.reset();
                        }
                    }.getOrLoad();
                }
            }
            // The quick balance handler sees the error first; Tracer.finish runs last.
            quickBalanceHelper.onRequestError(accountSource, t);
            super.onCancelBody();
            sessionController.finish();
        }
    }

    /**
     * Logs the LOGIN_AUTH screen, the EXCEPTION action and the failure's status code.
     */
    private static void logAuthFailure(Throwable t) {
        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
            .put(AnalyticsMetaField.SCREEN, "LOGIN_AUTH")
            .put(AnalyticsMetaField.ACTION, "EXCEPTION")
            .put(AnalyticsMetaField.VALUE, ((AuthenticationFailedException) t).statusCode)
        );
    }

    /**
     * Matches proxy.webAppName against branch names ignoring case, so "Enroll" finds a branch
     * named "ENROLL". Returns null when there is no proxy, the name is blank or no branch matches.
     */
    private BranchInfo findConvertUserWebApp() {
        if (iwsService.proxy != null && !StringUtils.isBlank(iwsService.proxy.webAppName)) {
            for (BranchInfo branch : iwsService.accountConfig.branches) {
                if (branch.name.equalsIgnoreCase(iwsService.proxy.webAppName))
                    return branch;
            }
        }
        return null;
    }

    private void promptConvertUser(final BranchInfo branch) {
        final String proceedText = ResourceUtils.getString(R.string.convertUserDialogProceedButtonText);
        new DialogBuilder()
            .addCancelButton()
            .addButton(proceedText)
            .setTitleRes(R.string.convertUserDialogTitle)
            .setMessageRes(R.string.convertUserDialogMessage)
            .setButtonClickCallback(value -> confirmConvertUser(proceedText, branch, value))
            .show();
    }

    private void confirmConvertUser(String proceedText, BranchInfo branch, CharSequence value) {
        // The clicked label is compared with the proceed text ignoring case; any other button,
        // such as cancel, does nothing.
        if (proceedText.equalsIgnoreCase(value.toString())) {
            menuNavigator.launchWebAction(branch, null, null, null);
        }
    }
}
