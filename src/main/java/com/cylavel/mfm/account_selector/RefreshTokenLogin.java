/*
 * A sign-in task scoped to the auth session that re-authenticates with the refresh-token auth
 * type. When cancelled, it clears the injected Tracer before the base cancel handling runs.
 */
package com.cylavel.mfm.account_selector;

import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.login.AuthErrorTask;

import javax.inject.Inject;

/**
 * Account Selector task that re-authenticates with the refresh token.
 */
@AuthSessionScoped
public class RefreshTokenLogin extends AuthErrorTask {

    @Inject
    private Tracer sessionManager;

    @Inject
    private RefreshTokenLogin() {
    }

    @Override
    protected AuthResponse fetchAuthResponse() {
        return authService.authenticate(MwMultiStepAuthService.AuthType.REFRESH_TOKEN);
    }

    @Override
    protected void onCancelBody() {
        sessionManager.clear();
        super.onCancelBody();
    }
}
