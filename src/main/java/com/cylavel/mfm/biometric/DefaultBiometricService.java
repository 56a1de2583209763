/*
 * Creates the scoped biometric service, handing the registry's BearerAuthInterceptor instance to
 * the BiometricService constructor.
 */
package com.cylavel.mfm.biometric;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.auth.BearerAuthInterceptor;
import com.cylavel.mfm.iws.IwsScoped;

import javax.inject.Inject;

@IwsScoped
public class DefaultBiometricService extends BiometricService {
    @Inject
    protected DefaultBiometricService() {
        super(ResourceUtils.ServiceRegistry.getInstance(BearerAuthInterceptor.class));
    }
}
