/*
 * A task scoped to the auth session. submitPin stores the code, clears failed and runs the task.
 * The fetch sends the stored code, and a cancellation marks the attempt as failed.
 */
package com.cylavel.mfm.login;

import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.json.AuthResponse;

import javax.inject.Inject;

/**
 * Checks the one-time code the member entered; a rejected code leaves failed set so the screen
 * can show the error on the field.
 */
@AuthSessionScoped
public class OtpVerifier extends AuthErrorTask {
    public boolean failed;
    private String pin;

    @Inject
    private OtpVerifier() {
    }

    public void submitPin(String pin) {
        this.pin = pin;
        // Reset before each attempt so that an earlier rejection does not stay on the field.
        failed = false;
        reload();
    }

    @Override
    protected AuthResponse fetchAuthResponse() {
        return authService.authenticateWithPin(pin);
    }

    @Override
    protected void onCancelBody() {
        // Set before delegating, so failed is already true while the base class handles the
        // cancellation.
        failed = true;
        super.onCancelBody();
    }
}
