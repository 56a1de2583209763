/*
 * Starts whichever login activity LoginFlow2 picks, using the application context. It also signs
 * in again with the kept refresh token, turning missing credentials or an expired session into a
 * null result.
 */
package com.cylavel.mfm.login;

import android.content.Intent;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.mfm.auth.CredentialsRequiredException;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.SessionExpiredException;
import com.cylavel.mfm.auth.json.AuthResponse;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Opens the login screen, and signs in again with the tokens kept from the last sign-in.
 */
public class LoginController {
    @Inject
    private Provider<MwMultiStepAuthService> authService;

    public void showLogin() {
        Intent intent = new Intent(AppContextHolder.application, LoginFlow2.getLoginClass());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context such
        // as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.application.startActivity(intent);
    }

    /** The response of a refresh-token sign-in, or null when no usable tokens are kept. */
    @Nullable
    public AuthResponse fetchAuthResponse() {
        try {
            // CredentialsRequiredException and SessionExpiredException become null, and any other
            // exception from the service reaches the caller.
            return authService.get().authenticate(MwMultiStepAuthService.AuthType.REFRESH_TOKEN);
        } catch (CredentialsRequiredException | SessionExpiredException e) {
            return null;
        }
    }
}
