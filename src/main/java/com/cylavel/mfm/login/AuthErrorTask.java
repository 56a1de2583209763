/*
 * Runs one server step of a multi-step sign-in as a loader. Subclasses supply the call in
 * fetchAuthResponse, and its result is kept during loading. On start, the result goes to
 * LoginFlow.handleAuthResponse before errorNavigator is activated. If loading ends in an error,
 * onCancelBody picks a screen or dialog by the error's type. The errorMode given at construction
 * is used only for OTP delivery failures.
 */
package com.cylavel.mfm.login;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.BlockedByWarningCodesOnMemberAccountsException;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.OtpChannelsNotFoundException;
import com.cylavel.mfm.auth.OtpDeliveryException;
import com.cylavel.mfm.auth.SessionExpiredException;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.dialog.DialogBuilder;

import javax.inject.Inject;

public abstract class AuthErrorTask extends ResourceLoader {

    @Inject
    protected MwMultiStepAuthService authService;
    @Inject
    private LoginFlow loginFlow;
    @Inject
    private EltenixManager errorNavigator;
    @Inject
    protected AuthSessionState authSessionState;

    private AuthResponse authResponse;

    /**
     * Mode sent to OtpErrorActivity when OTP delivery fails; the no-argument constructor picks
     * RESTART_AUTHENTICATION.
     */
    private final OtpErrorActivity.Mode errorMode;

    protected AuthErrorTask() {
        this(OtpErrorActivity.Mode.RESTART_AUTHENTICATION);
    }

    protected AuthErrorTask(OtpErrorActivity.Mode errorMode) {
        this.errorMode = errorMode;
    }

    @Override
    protected final void onLoadBody() {
        // Marked final, so subclasses change only the call, not how its result reaches
        // onStartBody.
        authResponse = fetchAuthResponse();
    }

    @Override
    protected void onStartBody() {
        loginFlow.handleAuthResponse(authResponse);
        errorNavigator.activate();
    }

    @Override
    protected void onCancelBody() {
        // The checks run in order. An error of none of these types, or no error at all, falls
        // through to a plain error dialog with no follow-up task.
        final Throwable error = getLastError();
        if (error instanceof OtpChannelsNotFoundException) {
            // With no OTP channels, cached auth state is cleared and the error screen gets FAILURE
            // instead of errorMode.
            LoginFlow.clearCaches();
            ActivityLauncher.startWithExtra(OtpErrorActivity.class, OtpErrorActivity.Mode.FAILURE);
        } else if (error instanceof OtpDeliveryException) {
            ActivityLauncher.startWithExtra(OtpErrorActivity.class, errorMode);
        } else if (error instanceof BlockedByWarningCodesOnMemberAccountsException) {
            ActivityLauncher.startWithExtra(LoginErrorActivity.class, error.getMessage());
        } else if (error instanceof SessionExpiredException) {
            // Only this case passes RootActivity.defaultLogoutTask to the dialog; the fallback
            // passes null.
            DialogBuilder.showError(error, RootActivity.defaultLogoutTask);
        } else {
            DialogBuilder.showError(error, null);
        }
    }

    protected abstract AuthResponse fetchAuthResponse();
}
