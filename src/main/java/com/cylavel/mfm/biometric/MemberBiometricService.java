/*
 * Member-scoped BiometricService that adds no behaviour of its own beyond an injectable
 * constructor.
 */
package com.cylavel.mfm.biometric;

import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

@MemberScoped
public class MemberBiometricService extends BiometricService {

    @Inject
    protected MemberBiometricService() {
    }
}
