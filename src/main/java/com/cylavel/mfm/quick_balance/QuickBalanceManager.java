/*
 * Keeps quick balance on or off for one stored user and member, and decides whether the quick
 * balance screen may open. The shared state is three fields on the injected InstitutionSettings:
 * quickBalanceEnabled, quickBalanceUserId and quickBalanceMemberHash. Every lookup goes from the
 * stored user id through findUser to a MemberAccountSettings, and then through the stored hash to
 * an AccountPreferences when selection is not member-wide. launch calls ensureEnabled first, which
 * may call disable(true), and only then reads the selection. Auth errors reported for the stored
 * user can clear everything through a CryptoTask, which calls handleAuthError from onVerified.
 */
package com.cylavel.mfm.quick_balance;

import android.content.Intent;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.auth.AgreementStatusProvider;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.CredentialStorage;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The injected collaborators are shared through the IwsScoped scope, so the quick balance fields
 * changed here are the ones every caller sees.
 */
@IwsScoped
public class QuickBalanceManager {
    @Inject
	private SessionStorageGateway sessionManager;
    @Inject
    private AgreementUpdater loginHelper;
    @Inject
    private InstitutionSettings userStore;
	@Inject
	private SessionConfig settings;
    @Inject
    private EltenixManager navigator;
    @Inject
    private Provider<AgreementStatusProvider> authProvider;

    public boolean isQuickBalanceAvailable(MemberAccountSettings memberSettings, AccountPreferences accountPrefs) {
		// All four checks must hold: quick balance is on, the stored user id is not blank, it
		// equals memberSettings.userId, and either selection is member-wide or the stored hash
		// equals accountPrefs.memberNumberHash, compared null-safely. For example, an enabled user
		// "a" with stored hash "h1" and prefs hash "h2" is available only when
		// memberWideQuickBalance is true.
		return userStore.quickBalanceEnabled
				&& !StringUtils.isBlank(userStore.quickBalanceUserId)
				&& memberSettings.userId.equals(userStore.quickBalanceUserId)
				&& (settings.memberWideQuickBalance || LangUtils.equalsNullSafe(userStore.quickBalanceMemberHash, accountPrefs.memberNumberHash));
	}

	/**
	 * Sets the flag both globally and on the member settings, but takes the user id from
	 * accountPrefs.userId, so isQuickBalanceAvailable only matches when that equals
	 * memberSettings.userId.
	 */
	public void enableQuickBalance(MemberAccountSettings memberSettings, AccountPreferences accountPrefs) {
		userStore.quickBalanceEnabled = true;
		memberSettings.quickBalanceEnabled = true;
		userStore.quickBalanceUserId = accountPrefs.userId;
		userStore.quickBalanceMemberHash = accountPrefs.memberNumberHash;
	}

	/**
	 * Clears only the global fields; memberSettings.quickBalanceEnabled is left as it is.
	 */
	private void resetState() {
		userStore.quickBalanceEnabled = false;
		userStore.quickBalanceUserId = null;
		userStore.quickBalanceMemberHash = null;
	}

	// With member-wide quick balance the user's own settings hold the selection.
	private QuickBalanceSelection findSelectedAccount() {
		MemberAccountSettings memberSettings = userStore.findUser(userStore.quickBalanceUserId);
		// Gives back the user's MemberAccountSettings, or the AccountPreferences stored under the
		// hash; it is null when the user or the hash entry is not found. A non-null result
		// therefore always means findUser found the stored user.
		return settings.memberWideQuickBalance
				? memberSettings
				: memberSettings == null ? null : memberSettings.memberAccounts.get(userStore.quickBalanceMemberHash)
		;
	}

    public Set<String> getAccountNumbers() {
        QuickBalanceSelection selectedAccount = findSelectedAccount();
        // With no selection a new empty set is returned rather than null, so callers can iterate
        // without a check.
        return selectedAccount == null
                ? new HashSet<>()
                : selectedAccount.getAccountIds();
    }

	/**
	 * Returns the selected investment ids, and gives an empty set when there is no selection.
	 */
	public Set<String> getInvestmentIds() {
		QuickBalanceSelection selectedAccount = findSelectedAccount();
		return selectedAccount == null
				? new HashSet<>()
				: selectedAccount.getSelectedInvestmentIds();
	}

	/**
	 * When switchAccount is true, the stored account and investment selections are also cleared,
	 * first on the user settings and then on the account preferences for the stored hash. This must happen
	 * before resetState, since resetState nulls the id and hash used for these lookups.
	 */
	public void disable(boolean switchAccount) {
		if (switchAccount) {
			MemberAccountSettings memberSettings = userStore.findUser(userStore.quickBalanceUserId);
			if (memberSettings != null) {
				memberSettings.clearSelectedAccounts();
				memberSettings.clearSelectedInvestments();

				AccountPreferences accountPrefs = memberSettings.memberAccounts.get(userStore.quickBalanceMemberHash);
				if (accountPrefs != null) {
					accountPrefs.clearSelectedAccounts();
					accountPrefs.clearSelectedInvestments();
				}
			}
		}
        // The state is reset after the selection clearing above, because those lookups need the
        // stored id and hash.
        resetState();
        navigator.reset();
	}

	public void onRequestError(final AccountsLoader loader, final Throwable error) {
        // The auth check only runs when reauthOnError is on, quick balance is on, and the failing
        // loader belongs to the stored user; any other error is ignored here.
        if (userStore.features.reauthOnError && userStore.quickBalanceEnabled
                && loader.getUserId().equals(userStore.quickBalanceUserId)) {

            // The task gets the loader's user id and the stored encryptedPassword from
            // getCurrentUsername; handleAuthError only runs once onVerified is called.
            new CryptoService.CryptoTask(loader.getUserId(), getCurrentUsername()) {
                @Override
                protected void onVerified() {
                    handleAuthError(error);
                }
            }.execute();

        }
	}

	void handleAuthError(Throwable error) {
        if (error instanceof ClientMessageException) {
            ClientMessageException clientError = (ClientMessageException) error;
            // statusCode can be null, and it is checked first because comparing a null Integer
            // with 401 would throw on unboxing. Only a 401 clears quick balance; other codes and
            // other exception types leave it on.
            if (clientError.statusCode != null && clientError.statusCode == 401) {
                clear();
            }
        }
    }

	/**
	 * Does the same as disable(false): it resets state and the navigator but keeps the stored
	 * selections.
	 */
	public void clear() {
        resetState();
        navigator.reset();
	}

	public void ensureEnabled() {
		// When the version is not supported it returns with no change at all, so quick balance is
		// neither kept nor disabled.
		if (!userStore.isVersionSupported()) { return; }
		if (settings.storeSelection && userStore.credentialStorage != CredentialStorage.DISABLED) {
			MemberAccountSettings memberSettings = userStore.findUser(userStore.quickBalanceUserId);
			// Quick balance stays on only if the selection is stored, credential storage is not
			// DISABLED, the user is found with its own flag on, and the member hash is still
			// present unless selection is member-wide. Failing any check runs disable(true), which
			// also clears the selections.
			if (memberSettings != null && memberSettings.quickBalanceEnabled
					&& (settings.memberWideQuickBalance || memberSettings.memberAccounts.containsKey(userStore.quickBalanceMemberHash))) {
				return;
			}
		}
		disable(true);
	}
	
	private static void showHowToEnable() {
	    // The OK button callback logs a POPUP_QB_INSTRUCTION event with result OK.
	    new DialogBuilder().setMessageRes(R.string.quickBalanceTextHowToEnable)
	        .addOkButton().setButtonClickCallback(QuickBalanceManager::logInstructionPopup).show();
	}
	
	private static void logInstructionPopup(CharSequence text) {
	    ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
	            .put(AnalyticsMetaField.ACTION, "POPUP_QB_INSTRUCTION")
	            .put(AnalyticsMetaField.RESULT_KEY, "OK"));
	}

    /**
     * Disables quick balance, shows how to enable it and closes the current activity.
     */
	void cancelSetup() {
        disable(true);
        showHowToEnable();
        // The current activity is finished after the dialog is shown.
        ResourceUtils.getCurrentActivity().finish();
	}

    /**
     * Starts QuickBalanceActivity when quick balance is set up with selected accounts; otherwise shows
     * a message explaining what is missing.
     */
    public void launch(Intent caller) {
        // Must run first: it may disable quick balance, and the enabled flag and selection read
        // below then reflect that.
        ensureEnabled();

        QuickBalanceSelection selectedAccount = findSelectedAccount();

        if (userStore.quickBalanceEnabled && selectedAccount != null) {
            // An enabled setup with neither account ids nor investment ids counts as denied; null
            // and empty sets are treated alike.
            if (CollectionUtils2.isNullOrEmpty(selectedAccount.getAccountIds())
                    && CollectionUtils2.isNullOrEmpty(selectedAccount.getSelectedInvestmentIds())) {
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.QUICK_BALANCE)
                        .put(AnalyticsMetaField.RESULT_KEY, "denied"));
                new DialogBuilder().setMessageRes(R.string.quickBalanceTextSelectAccount)
                        .addOkButton().setButtonClickCallback(QuickBalanceManager::logNoAccountPopup).show();
            } else {
                // findUser cannot return null here, because a non-null selection means the stored
                // user was found. The user's encryptedPassword is put into the session under the
                // user id before the activity starts.
                sessionManager.putValue(userStore.quickBalanceUserId, userStore.findUser(userStore.quickBalanceUserId).encryptedPassword);
                loginHelper.setAgreementStatus(authProvider.get().getAgreementStatus());
                AndroidUtils.hideKeyboardOnTopActivity();
                ActivityLauncher.fromIntent(caller).launchTo(QuickBalanceActivity.class);
                return;
            }
        } else {
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.QUICK_BALANCE)
                    .put(AnalyticsMetaField.RESULT_KEY, "denied"));
            // This branch covers quick balance being off, or no selection found for the stored
            // user or hash.
            showHowToEnable();
        }
    }
	
	private static void logNoAccountPopup(CharSequence text) {
	    ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.ACTION, "POPUP_QB_NO_ACCOUNT_SELECTED")
                .put(AnalyticsMetaField.RESULT_KEY, "OK"));
	}
	
	private String getCurrentUsername() {
	    MemberAccountSettings memberSettings = userStore.findUser(userStore.quickBalanceUserId);
	    // Gives back the stored user's encryptedPassword, which onRequestError passes to the
	    // CryptoTask, or null when the user is not found.
	    return memberSettings == null ? null : memberSettings.encryptedPassword;
	}
}
