package com.cylavel.mfm.login;

import android.content.Intent;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.dialog.DialogBuilder;

import javax.annotation.Nullable;

/**
 * Takes the message a logout passed to the login screen and shows it once the screen is ready,
 * and again after a permission prompt that was in the way.
 */
public class LoginNavigator {
    @Nullable
    private String pendingMessage;
    @Nullable
    private MemberAccountSettings account;

    public void handleIntent(@Nullable Intent intent, @Nullable MemberAccountSettings account) {
        this.account = account;
        if (intent != null) {
            pendingMessage = AndroidUtils.getExtra(intent, RootActivity.logoutMessageExtra);
        }
    }

    public void processPending() {
        String message = pendingMessage;
        if (message != null) {
            pendingMessage = null;
            DialogBuilder.showMessage(message, null);
        }
    }

    public void onPermissionsResult() {
        processPending();
    }
}
