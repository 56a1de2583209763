/*
 * Quick login task that authenticates with widget scope and prepares the session
 * QuickBalanceActivity then uses. onLoadBody authenticates. With no extra action it stores the
 * returned member accounts and picks the first. With an account selector it picks the member
 * matching quickBalanceMemberHash and authenticates again for it. Any other extra action fails
 * with a user message. onLoadAsyncBody then copies the chosen account number and the tokens into
 * AuthSessionState.
 */
package com.cylavel.mfm.quick_balance;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.auth.AuthExtraAction;
import com.cylavel.mfm.auth.AuthScope;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.ExpiringToken;
import com.cylavel.mfm.auth.MemberNotFoundException;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

@RecordScoped
public class QuickBalanceAuthTask extends ResourceLoader {

    @Inject
    private InstitutionSettings memberInfo;
    @Inject
    private MwMultiStepAuthService authService;
    @Inject
    private AccountsStore accountStore;
    @Inject
    private AuthSessionState sessionHolder;
    /**
     * The latest authentication response; on the account-selector path it is replaced by the
     * member-specific response.
     */
    private AuthResponse authResponse;
    /**
     * Stays null when the response lists no member accounts.
     */
    private String selectedAccountNumber = null;

    @Override
    protected void onLoadBody() {
        authResponse = this.authService.authenticateWithScope(
                MwMultiStepAuthService.AuthType.NORMAL,
                AuthScope.WIDGET
        );
        AuthExtraAction extraAction = authResponse.extraActionId;
        if (extraAction == null) {
            // Accounts are stored and the first one chosen only if any are returned.
            if (CollectionUtils2.isNotEmpty(authResponse.memberAccounts)) {
                accountStore.setAccounts(authResponse.memberAccounts);
                selectedAccountNumber = authResponse.memberAccounts.get(0).number;
            }
            return;
        }

        if (extraAction == AuthExtraAction.ACCOUNT_SELECTOR) {
            MemberAccount memberAccount = MfmUtils.findMemberAccount(
                    memberInfo.quickBalanceMemberHash,
                    authResponse.memberAccounts
            );
            if (memberAccount == null) {
                // No account matches the stored hash; QuickBalanceActivity handles this exception
                // by cancelling setup.
                throw new MemberNotFoundException();
            }

            accountStore.setAccounts(authResponse.memberAccounts);

            selectedAccountNumber = memberAccount.number;
            // Second authentication for the chosen member; an extra action on this response still
            // fails the task.
            authResponse = authService.authenticateWithDsMember(selectedAccountNumber);
            throwIfExtraAction(authResponse.extraActionId);
        } else {
            throwIfExtraAction(extraAction);
        }
    }

    @Override
    protected void onLoadAsyncBody() {
        // Reads the account number and tokens left by onLoadBody; QuickBalanceActivity installs
        // this expiring token before loading accounts.
        sessionHolder.session = selectedAccountNumber;
        sessionHolder.expiringToken = new ExpiringToken(
                authResponse.accessToken,
                authResponse.refreshToken,
                authResponse.expiresIn
        );
    }

    /**
     * Throws for any non-null extra action: AGREEMENT gets the agreement-changed message, every
     * other action the relogin-required message. A null action returns normally.
     */
    private static void throwIfExtraAction(AuthExtraAction extraAction) {
        if (extraAction == null)
            return;
        throw new
                ClientMessageException(
                200,
                ResourceUtils.getString(
                        extraAction == AuthExtraAction.AGREEMENT ?
                                R.string.quickBalanceAgreementChanged :
                                R.string.quickBalanceReloginRequired
                )
        );
    }
}
