/*
 * Static helpers that cannot be instantiated. The four getters all return the same class, decided
 * again on each call from the current institution, so a change to loginWizardFirstStep shows on
 * the next call.
 */
package com.cylavel.mfm.login;

import com.cylavel.mfm.ui.MfmActivity;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.SelectableClearableTextInput;

/**
 * Picks the login screen: the wizard login when the institution keeps a login wizard step,
 * otherwise the password login.
 */
public final class LoginFlow2 {
    private LoginFlow2() {
    }

    public static Class<? extends MfmActivity> getLoginClass() {
        // A non-null kept step chooses OfmWizardLoginActivity, and null chooses LoginActivity.
        return MfmApp.getInstitution().loginWizardFirstStep != null ? OfmWizardLoginActivity.class : LoginActivity.class;
    }

    public static Class<? extends MfmActivity> getActivityClass() {
        return getLoginClass();
    }

    public static Class<? extends MfmActivity> getLoginActivityClass() {
        return getLoginClass();
    }

    public static Class<? extends MfmActivity> loginActivityClass() {
        return getLoginClass();
    }

    /** Limits the user ID field to the length the institution allows, when it sets one. */
    public static void bind(SelectableClearableTextInput usernameInput, SessionConfig config) {
        // A maxLength of 0 or less leaves the field's length as it was.
        if (config.maxLength > 0) {
            AndroidUtils.setMaxLength(usernameInput.getEditText(), config.maxLength);
        }
    }
}
