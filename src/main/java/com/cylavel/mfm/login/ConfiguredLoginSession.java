/*
 * Login task scoped to one auth session. It authenticates with the nonce held in the injected
 * AuthSessionState. When cancelled, it calls finish on the injected Tracer before running the
 * inherited cancel handling.
 */
package com.cylavel.mfm.login;

import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.json.AuthResponse;

import javax.inject.Inject;

@AuthSessionScoped
public class ConfiguredLoginSession extends AuthErrorTask {

    @Inject
    private AuthSessionState authConfig;
    @Inject
    private Tracer sessionController;

    @Inject
    private ConfiguredLoginSession() {
    }

    @Override
    protected AuthResponse fetchAuthResponse() {
        return authService.authenticateWithSession(authConfig.nonce);
    }

    @Override
    protected void onCancelBody() {
        sessionController.finish();
        super.onCancelBody();
    }
}
