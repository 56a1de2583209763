/*
 * Exposes the account preference store and the fingerprint flag of the last signed-in user, both
 * read through providers so each call gets the current instance.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.storage.AccountPreferences;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The wallet PIN of the signed-in member: where its state is kept, and whether a fingerprint may
 * stand in for it.
 */
public class PinManager {
    @Inject
    private Provider<AccountPreferences> accountPreferences;
    @Inject
    private Provider<InstitutionSettings> institutionSettings;

    public AccountPreferences getStorage() {
        return accountPreferences.get();
    }

    /** A fingerprint replaces the PIN when the signed-in user signs in with biometrics. */
    public boolean isFingerprintEnabled() {
        // No last signed-in user means false, not an error.
        MemberAccountSettings user = institutionSettings.get().getLastLoggedUser();
        return user != null && user.fingerprintEnabled;
    }
}
