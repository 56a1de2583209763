/*
 * Replaces the plaintext passwords kept on member account settings with encrypted values, as steps
 * of a ResourceLoader. onFetched must run first: it collects every account whose password is
 * non-empty into pendingEntries. onLoadBody then encrypts each collected password on its own
 * thread and posts the field swap to the main thread. onLoadAsyncBody restarts the app.
 */
package com.cylavel.mfm;

import com.google.common.base.Charsets;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.security.CryptoService;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Provider;

@IwsScoped
public class SensitiveFieldEncryptor extends ResourceLoader {
    @Inject private Provider<InstitutionSettings> dataProvider;
    @Inject private Provider<CryptoService> cryptoProvider;

    /**
     * Set up by onFetched; onLoadBody reads it, so it is null until a fetch has happened.
     */
    private Collection<MemberAccountSettings> pendingEntries;

    @Override
    protected void onFetched() {
        // A fresh set on every fetch, so accounts collected by an earlier fetch are not encrypted
        // again unless they still hold a password.
        pendingEntries = com.google.common.collect.Sets.newHashSet();
        for (MemberAccountSettings account :
            this.dataProvider.get().userProfilesView.values()) {
            if (StringUtils.isNotEmpty(account.password)) {
                pendingEntries.add(account);
            }
        }
    }

    @Override
    protected void onLoadBody() {
        for (final MemberAccountSettings account : pendingEntries) {
            // Do encryption on a background thread
            final String encryptedValue = this.cryptoProvider.get().encrypt(account.password.getBytes(Charsets.UTF_8));
            // Only the encryption runs here. Both field writes are posted so that they happen
            // together on the main thread.
            AndroidUtils.postToMainThread(() -> setEncryptedValue(account, encryptedValue));
        }
    }

    private static void setEncryptedValue(MemberAccountSettings account, String encryptedValue) {
        account.encryptedPassword = encryptedValue;
        // The plaintext is cleared only after encryptedPassword is set, so an account never has
        // neither value.
        account.password = null;
    }

    @Override
    protected void onLoadAsyncBody() {
        // Restarts the app through RootActivity.restartApp once the asynchronous step of the
        // loader runs.
        RootActivity.restartApp();
    }
}
