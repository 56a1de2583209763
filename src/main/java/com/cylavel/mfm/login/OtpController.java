/*
 * A task scoped to the auth session whose fetch asks the auth service to send the code through
 * authSessionState.selectedOtpChannel for the current session. continueFlow runs it through
 * reload, so a channel must be selected before it is called.
 */
package com.cylavel.mfm.login;

import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.json.AuthResponse;

import javax.inject.Inject;

/**
 * Sends the one-time code through the channel the member picked and goes on with the login.
 */
@AuthSessionScoped
public class OtpController extends AuthErrorTask {
    @Inject
    private OtpController() {
    }

    @Override
    protected AuthResponse fetchAuthResponse() {
        // The state is read when the task runs, so the channel that was selected last before the
        // reload is the one used.
        return authService.authenticateWithOtpChannel(authSessionState.selectedOtpChannel.id, authSessionState.sessionId);
    }

    public void continueFlow() {
        reload();
    }
}
