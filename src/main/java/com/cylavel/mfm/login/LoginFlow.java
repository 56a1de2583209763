/*
 * Decides what happens after each authentication response. handleAuthResponse either completes
 * sign-in, when the server sends no extra action, or opens the screen for the step the server asks
 * for: agreement, one-time PIN, external wizard or account selection. completeSignIn stores state
 * and starts PostLoginTask. On success that task calls startPostAuthFlow, which may run an
 * EligibilityCheckTask before finishLogin opens the accounts screen. The offlineMode flag is set
 * once from AuthSessionState.enabled and splits most steps into two branches. On one branch,
 * selectedChannelKey carries a session value from completeSignIn to startPostAuthFlow.
 */
package com.cylavel.mfm.login;

import com.cylavel.mfm.UiRegionRegistry;
import android.content.Intent;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RequestScope;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.AppSettingsStore;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.EligibilityManager;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MemberSessionInitializer;
import com.cylavel.mfm.MemberState;
import com.cylavel.mfm.ParamMap;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.account_selector.AccountSelectorActivity;
import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthExtraAction;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.ExpiringToken;
import com.cylavel.mfm.auth.SessionExpiredException;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.auth.json.OtpChannel;
import com.cylavel.mfm.auth.json.OtpChannelType;
import com.cylavel.mfm.bam.BamRequestBuilder;
import com.cylavel.mfm.bam.BamService;
import com.cylavel.mfm.bam.BamStatuses;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.biometric.BiometricLoginController;
import com.cylavel.mfm.configurable_fields.AuthWizardActivity;
import com.cylavel.mfm.configurable_fields.ConfigurableFieldsActivity;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.StatusDialogTask;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

@AuthSessionScoped
public class LoginFlow {

    @Inject private Provider<AccountPreferences> analyticsProvider;
    @Inject private Provider<MemberCredentials> accountProvider;
    @Inject private Provider<MemberSessionInitializer> adobeProvider;
    @Inject private Provider<MemberAccountSettings> userProvider;
    @Inject private Provider<MemberState> pendingStateProvider;
    @Inject private Provider<AppSettingsStore> agreementProvider;
    @Inject private Provider<EligibilityManager> eligibilityProvider;
    @Inject private Provider<BamService> bamProvider;

    @Inject private AuthSessionState authSessionState;
    @Inject private InstitutionSettings appSettings;
    @Inject private AppStartup featureFlags;
    @Inject private AuthComponent sessionStore;
    @Inject private EltenixManager rememberMe;
    @Inject private SessionConfig iwsClient;
    @Inject private AccountsLoader deepLinkStore;
    @Inject private DeepLinkNavigator deepLinkingHelper;
    @Inject private AccountsStore memberAccountStore;
    @Inject private Tracer systemInfo;
    @Inject private BiometricLoginController biometricInfo;
    @Inject private BiometricFeatureController biometricController;
    @Inject private ParamMap biometricState;
    @Inject private BamRequestBuilder bamClient;
    /**
     * True takes the full sign-in path (login tasks, analytics, BAM). False marks the session
     * signed out and later restores the session saved in selectedChannelKey.
     */
    private final boolean offlineMode;
    private boolean signedIn;
    /**
     * Set only on the !offlineMode path of completeSignIn, from sessionStore.currentSession(). It
     * is read back by startPostAuthFlow.
     */
    private RequestScope.ScopedValues selectedChannelKey;

    @Inject
    private LoginFlow(AuthSessionState authState) {
        this.offlineMode = authState.enabled;
    }

    void handleAuthResponse(AuthResponse response) {
        final AuthExtraAction extraActionId = response.extraActionId;
        // A null extra action means sign-in is done. Tokens and ids are stored before
        // completeSignIn, which reads expiringToken and adobeAnalyticsId.
        if (extraActionId == null) {
            memberAccountStore.lastUpdated = response.lastSignedOnUtc;
            authSessionState.adobeAnalyticsId = response.adobeAnalyticsId;
            authSessionState.expiringToken = new ExpiringToken(
                    response.accessToken,
                    response.refreshToken,
                    response.expiresIn
            );

            // Response accounts replace the stored ones only when biometric tokens are enabled and
            // the list is present; otherwise memberAccountStore keeps its earlier accounts.
            if (iwsClient.biometricTokensEnabled) {
                if (response.memberAccounts != null) {
                    memberAccountStore.setAccounts(response.memberAccounts);
                }
            }
            // Later read through AccountsLoader, which startPostAuthFlow uses as deepLinkStore.
            deepLinkStore.deepTargetId = response.deepTargetId;
            completeSignIn();
        } else {
            switch (extraActionId) {
                case AGREEMENT:
                    // Each branch that opens a screen calls systemInfo.reset() first.
                    // ACCOUNT_SELECTOR does so only when it shows the selector.
                    systemInfo.reset();
                    if (response.agreementSettings != null) {
                        authSessionState.agreementSettings = response.agreementSettings;
                    }
                    ActivityLauncher.start(AppAgreementActivity.class);
                    break;
                case ONE_TIME_PIN:
                    systemInfo.reset();
                    authSessionState.displayMessage = response.message;
                    // Only the first required item is looked at. Pin reopens PIN entry with the
                    // channel chosen earlier. ChannelId starts channel choice. Any other value
                    // launches nothing.
                    switch (response.required.get(0)) {
                        case Pin:
                            ActivityLauncher.startWithExtra(OtpPinEntryActivity.class, authSessionState.selectedOtpChannel);
                            break;
                        case ChannelId:
                            authSessionState.sessionId = response.session;
                            // Channels are grouped by type, so each key is a distinct type. Two
                            // SMS numbers plus one email give two keys and the category screen.
                            // Two SMS numbers alone give one key, and their list goes straight to
                            // the address picker.
                            authSessionState.otpChannels = CollectionUtils2.indexBy(response.otpChannels, LoginFlow::toChannelType);
                            if (authSessionState.otpChannels.keySet().size() == 1) {
                                // This path keeps the current screen; the category screen is
                                // opened with startAndFinish.
                                ActivityLauncher.startWithExtra(SelectOtpChannelActivity.class,
                                        authSessionState.otpChannels.asMap().values().iterator().next());
                            } else {
                                ActivityLauncher.startAndFinish(SelectOtpChannelCategoryActivity.class);
                            }
                            break;
                    }
                    break;
                case EXTERNAL_WIZARD:
                    systemInfo.reset();
                    // For the wizard, the response's session value is stored as nonce rather than
                    // sessionId.
                    authSessionState.nonce = response.session;
                    ActivityLauncher.startWithNamedExtra(AuthWizardActivity.class, ConfigurableFieldsActivity.stateKey, response.wizardId);
                    break;
                case ACCOUNT_SELECTOR:
                    memberAccountStore.setAccounts(response.memberAccounts);
                    // If an account can be chosen without asking (a single account, a session
                    // match or the saved default hash), it is authenticated at once.
                    // SessionAuthTask feeds the new response back into handleAuthResponse.
                    final String defaultMemberId = findSelectedAccountNumber();
                    if (StringUtils.isNotBlank(defaultMemberId)) {
                        new SessionAuthTask(defaultMemberId).start();
                    } else {
                        systemInfo.reset();
                        ActivityLauncher.startAndFinish(AccountSelectorActivity.class);
                    }
                    break;
            }
        }
    }

    /**
     * Grouping key for indexBy above.
     */
    private static OtpChannelType toChannelType(OtpChannel channel) {
        return channel.channel;
    }

    /**
     * Always sets signedIn and starts PostLoginTask with offlineMode as its rememberMe flag. On
     * the !offlineMode path, sessionStore.endSession() runs right after the task is started, not
     * when it ends.
     */
    public void completeSignIn() {
        // Stores the chosen or first account number as the session, or null when there are no
        // accounts.
        if (offlineMode && appSettings.institutionConfig.biometricTokensEnabled) {
            authSessionState.session = findDefaultAccountNumber();
        }
        if (offlineMode) {
            featureFlags.runLoginTasks();
        }
        if (offlineMode) {
            sessionStore.markSignedIn();
            // Copies the analytics id stored by handleAuthResponse. logLogin also reads
            // expiringToken.owner, so a token must already be set.
            adobeProvider.get().pendingTarget = authSessionState.adobeAnalyticsId;
            UserProfile lastLoggedUser = appSettings.getLastLoggedUser();
            Analytics2.logLogin(
                    authSessionState.expiringToken.owner,
                    accountProvider.get().getMemberToken(),
                    authSessionState.agreementRequired,
                    biometricInfo.getStateCode(lastLoggedUser.userId),
                    agreementProvider.get().isQuickBalanceEnabled()
                    );
            MfmApp.activeUserExists = true;
        } else {
            // The current session is saved before PostLoginTask runs, so startPostAuthFlow can
            // restore it after sessionStore.reset().
            sessionStore.markSignedOut();
            selectedChannelKey = sessionStore.currentSession();
        }
        signedIn = true;
        new PostLoginTask(offlineMode).start();
        if (!offlineMode) {
            sessionStore.endSession();
        }
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /**
     * Falls back to the first stored account when findSelectedAccountNumber gives a blank result.
     * An empty list gives null.
     */
    private String findDefaultAccountNumber() {
        String selectedAcctNum = findSelectedAccountNumber();
        if (StringUtils.isNotBlank(selectedAcctNum)) {
            return selectedAcctNum;
        } else {
            List<MemberAccount> accountsList = memberAccountStore.accounts;
            return accountsList.isEmpty() ? null : accountsList.get(0).number;
        }
    }

    /**
     * Order of choice: a single account wins outright. Next, a non-null session must equal an
     * account number; with accounts [A, B], session B gives B and session C gives null, with no
     * hash check. Last, the saved default hash is compared with each account.
     */
    private String findSelectedAccountNumber() {
        List<MemberAccount> accountsList = memberAccountStore.accounts;
        if (accountsList.size() == 1) {
            return accountsList.get(0).number;
        } else if (authSessionState.session != null) {
            for (MemberAccount account : accountsList) {
                if (authSessionState.session.equals(account.number)) {
                    return account.number;
                }
            }
            return null;
        } else {
            String defaultAcctHash = userProvider.get().defaultMemberNumberHash;
            if (defaultAcctHash != null) {
                for (MemberAccount account : accountsList) {
                    // A match on either hash form counts; finishLogin writes the value with
                    // hashWithRandomSalt.
                    if (defaultAcctHash.equals(LangUtils.hashWithRandomSalt(account.number)) ||
                            defaultAcctHash.equals(LangUtils.hashFast(account.number))) {
                        return account.number;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Called by PostLoginTask on success. It finds a request id to check eligibility for. With
     * none, finishLogin(null) runs at once; otherwise EligibilityCheckTask runs first.
     */
    void startPostAuthFlow() {
        String requestId;
        if (offlineMode) {
            // When no deep link target is set, one built by buildAccountsJson is followed if
            // non-blank. isReady then records whether a target exists after that attempt.
            if (!deepLinkingHelper.isTargetAvailable()) {
                final String deepLinkUrl = adobeProvider.get().buildAccountsJson();
                if (StringUtils.isNotBlank(deepLinkUrl)) {
                    deepLinkingHelper.navigateToUrl(deepLinkUrl);
                }
            }
            pendingStateProvider.get().isReady = deepLinkingHelper.isTargetAvailable();
            requestId = deepLinkingHelper.getAdditionalRequestId();
            // BAM registration gets the last user's id, the push token, the device id and the
            // biometric status, and only when BAM is enabled.
            if (BamStatuses.isBamEnabled()) {
                UserProfile lastLoggedUser = appSettings.getLastLoggedUser();
                bamClient.withUserId(lastLoggedUser.userId)
                        .withPushToken(MfmApp.pushToken)
                        .withDeviceId(AndroidConstants.DEVICE_ID)
                        .withBiometricStatus(BamStatuses.resolveBiometricStatus(biometricController, lastLoggedUser));
                bamProvider.get().registerAsync();
            }
        } else {
            sessionStore.reset();
            sessionStore.restoreSession(selectedChannelKey);
            // The chosen membership's accounts are loaded anew when the accounts screen opens.
            ResourceUtils.injector.getInstance(AccountsService.class).markDirty();
            // A pending request must be a UiRegion; without one no eligibility check runs.
            requestId = authSessionState.pendingRequest != null
                    ? deepLinkingHelper.getRequestIdForRegion((UiRegion) authSessionState.pendingRequest)
                    : null;
        }
        if (requestId == null) {
            finishLogin((String) null);
        } else {
            // The request id fills the task's accountNumber field. A cancelled check restarts the
            // app instead of finishing login.
            new EligibilityCheckTask(requestId) {
                @Override
                protected void onComplete() {
                    if (isCancelled()) {
                        RootActivity.restartApp();
                    } else {
                        finishLogin(accountNumber);
                    }
                }
            }.start();
        }
    }

    /**
     * The account may be null. The root is relaunched before the accounts screen opens. CLEAR_TOP
     * with SINGLE_TOP brings an existing accounts screen to the top instead of stacking a new one.
     * A pending region is then opened, with the accounts region as the alternative.
     */
    void finishLogin(@Nullable String selectedAcctNum) {
        if (offlineMode) {
            pendingStateProvider.get().isNewUser = true;
        }
        eligibilityProvider.get().loadDeferredSettings(selectedAcctNum);
        RootActivity.relaunchRoot();
        adobeProvider.get().initialize();
        ActivityLauncher.create()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .launchTo(AccountsActivity.class);
        if (authSessionState.pendingRequest != null) {
            deepLinkingHelper.navigateToScreenWithAltScreen(
                    (UiRegion) authSessionState.pendingRequest,
                    UiRegionRegistry.accountsRegion);
        }
        // With credentials or biometric tokens, the member id hash is saved as the default that
        // findSelectedAccountNumber tries on the next sign-in.
        if (authSessionState.hasCredentials || appSettings.institutionConfig.biometricTokensEnabled) {
            userProvider.get().defaultMemberNumberHash = LangUtils.hashWithRandomSalt(accountProvider.get().memberId);
            rememberMe.activate();
        }
    }

    /**
     * Only SessionExpiredException does anything here (an app restart); callers handle every other
     * error themselves.
     */
    static void handleAuthError(Throwable error) {
        if (error instanceof SessionExpiredException) {
            RootActivity.restartApp();
        }
    }

    /**
     * Used by AuthErrorTask before it shows the OTP failure screen.
     */
    static void clearCaches() {
        AppState.authStatus.clear();
        AppState.authSession.clear();
        AppState.authStatus.clear();
    }

    public static void resetSessionState() {
        // Only when the service is enabled and the device has no secure lock. Every stored user
        // must be a UserProfile, or the cast throws.
        if (MfmApp.getServiceConfig().serviceEnabled && !AndroidUtils.isDeviceSecure()) {
            Collection<MemberAccountSettings> users = MfmApp.getInstitution().getUsersByKey().values();
            for (MemberAccountSettings user : users) {
                ((UserProfile) user).passwordAutocomplete = false;
            }
            AppState.authContext.reset();
        }
    }

    /**
     * Runs enableFeature in the background for the id it is given. The result is read by the
     * onComplete override written in startPostAuthFlow.
     */
    private static class EligibilityCheckTask extends StatusDialogTask {

        @Inject EligibilityManager eligibilityManager;

        final String accountNumber;

        EligibilityCheckTask(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        @Override
        protected void doInBackground() {
            eligibilityManager.enableFeature(accountNumber);
        }
    }
}
