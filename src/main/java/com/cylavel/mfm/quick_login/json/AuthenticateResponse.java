/*
 * Carries the biometric quick-login outcome on top of the base response fields.
 */
package com.cylavel.mfm.quick_login.json;

import com.cylavel.mfm.MwResponse;

public class AuthenticateResponse extends MwResponse {
    public QuickLoginAuthenticateStatus biometricAuthenticationResult;
}
