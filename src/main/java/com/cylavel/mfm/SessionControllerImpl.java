/*
 * Carries out lockout and logout requests by posting each one to the main thread. There it opens
 * the lockout screen, or logs out through RootActivity with either a message or a reason,
 * whichever thread made the request.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;

import javax.inject.Singleton;

@Singleton
public class SessionControllerImpl implements SessionController {
    @Override
    public void showLockoutScreen() {
        AndroidUtils.postToMainThread(SessionControllerImpl::openLockoutScreen);
    }
    private static void openLockoutScreen() {
        ActivityLauncher.create()
                .launchForDefaultResultTo(UserLockoutActivity.class);
    }

    @Override
    public void logoutWithMessage(final String message) {
        AndroidUtils.postToMainThread(() -> logoutWith(message));
    }

    private static void logoutWith(String message) {
        RootActivity.maintenanceLogout(message);
    }

    @Override
    public void logoutSessionNotFound() {
        AndroidUtils.postToMainThread(SessionControllerImpl::logoutSessionExpired);
    }
    private static void logoutSessionExpired() {
        RootActivity.logout(RootActivity.LogoutReason.SESSION_NOT_FOUND);
    }

    @Override
    public void logoutTokenExpired() {
        AndroidUtils.postToMainThread(SessionControllerImpl::logoutIfTokenExpired);
    }
    private static void logoutIfTokenExpired() {
        // Checked when the posted task runs, not when the request is made, so a token expiry
        // reported after the user has already logged out does nothing.
        if (AppState.authSession.isLoggedIn())
            RootActivity.logout(RootActivity.LogoutReason.TOKEN_EXPIRED);
    }
}
