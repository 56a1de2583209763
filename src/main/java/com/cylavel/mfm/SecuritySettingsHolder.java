/*
 * Holds an Authenticator and a VerificationStatusListener through field injection; the private
 * @Inject constructor leaves creation to the injector.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.configurable_fields.Authenticator;
import com.cylavel.mfm.layered_security.VerificationStatusListener;

import javax.inject.Inject;

public class SecuritySettingsHolder {
    @Inject
    private Authenticator configFields;
    @Inject
    private VerificationStatusListener layeredSecurity;

    @Inject
    private SecuritySettingsHolder() {}
}
