/*
 * Member-scoped holder of the current member's passphrase and member token. The constructor reads
 * the session id. With no id, the passphrase comes from the accounts loader; otherwise it comes
 * from the stored account. When member tokens are enabled, a store listener keeps the token
 * current.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.iws.SessionConfig;

import javax.inject.Inject;

/**
 * Provides access to the credentials of the current user.
 */
@MemberScoped
public class MemberCredentials {

    public final String memberId;

    private final String passphrase;

    /**
     * Volatile so that a token written by the store listener is seen by readers on other threads.
     */
    private volatile String memberToken;

    @Inject
    private MemberCredentials(AccountsStore accountsStore, AccountsLoader currentUserCredentialsLoader, SessionConfig sessionConfig, AuthSessionState auth) {
        memberId = auth.session;

        if (memberId == null) {
            // no member id: fall back to the loader's passphrase
            passphrase = currentUserCredentialsLoader.getToken();
        } else {
            // A member id with no stored account fails at once with a NullPointerException.
            MemberAccount account = com.google.common.base.Preconditions.checkNotNull(accountsStore.findAccount(memberId));
            passphrase = account.ofxPassphrase;
            if (sessionConfig.memberTokenEnabled) {
                memberToken = account.memberToken;
                // Without this listener the token would keep its value from construction. With
                // member tokens disabled, it stays null.
                accountsStore.addListener(this, () -> refreshMemberToken(accountsStore));
            }
        }
    }

    private void refreshMemberToken(AccountsStore accountsStore) {
        MemberAccount account = accountsStore.findAccount(memberId);
        // A missing account keeps the previous token instead of clearing it.
        if (account != null) {
            memberToken = account.memberToken;
        }
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getMemberToken() {
        return memberToken;
    }

}
