/*
 * handleIntent keeps the account and, when an intent is given, the logout message it carries.
 * processPending shows that message once and then clears it, and only on a later call with no
 * message left does it start the biometric login for the account, also once. onPermissionsResult
 * just runs processPending again, so a message that a permission prompt covered can be handled
 * afterwards.
 */
package com.cylavel.mfm.login;

import android.content.Intent;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.biometric.BiometricLoginController;
import com.cylavel.mfm.dialog.DialogBuilder;

import javax.annotation.Nullable;

/**
 * Takes the message a logout passed to the login screen and shows it once the screen is ready,
 * and again after a permission prompt that was in the way; without a message, it asks once for the
 * fingerprint of the last user who chose the biometric prompt at start-up.
 */
public class LoginNavigator {
    @Nullable
    private String pendingMessage;
    @Nullable
    private MemberAccountSettings account;

    public void handleIntent(@Nullable Intent intent, @Nullable MemberAccountSettings account) {
        // The account is replaced on every call, so passing null cancels a biometric prompt that
        // has not run yet.
        this.account = account;
        if (intent != null) {
            // A null intent keeps any message still pending from before.
            pendingMessage = AndroidUtils.getExtra(intent, RootActivity.logoutMessageExtra);
        }
    }

    public void processPending() {
        String message = pendingMessage;
        if (message != null) {
            // Clearing the message before showing it keeps a repeated processPending from showing
            // it twice. The account is kept, so the next call starts the biometric prompt.
            pendingMessage = null;
            DialogBuilder.showMessage(message, null);
        } else if (account != null) {
            ResourceUtils.injector.getInstance(BiometricLoginController.class).refreshLogin(account, false);
            // Cleared after use, so each handleIntent leads to at most one biometric prompt.
            account = null;
        }
    }

    public void onPermissionsResult() {
        processPending();
    }
}
