/*
 * Login task scoped to one auth session. Its only change to AuthErrorTask is authenticating with
 * the WIZARD_FLOW auth type.
 */
package com.cylavel.mfm.login;

import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.MwMultiStepAuthService;
import com.cylavel.mfm.auth.json.AuthResponse;

import javax.inject.Inject;

@AuthSessionScoped
public class WizardLoginSession extends AuthErrorTask {

    @Inject
    private WizardLoginSession() {
    }

    @Override
    protected AuthResponse fetchAuthResponse() {
        return authService.authenticate(MwMultiStepAuthService.AuthType.WIZARD_FLOW);
    }
}
