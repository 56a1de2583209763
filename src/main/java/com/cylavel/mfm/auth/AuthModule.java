/*
 * Guice module whose configure adds no bindings. Its provider methods carry no scope, so Guice
 * runs them, and they choose an implementation from SessionConfig.memberMode, each time one is
 * injected. provideSession resolves AuthTokenManager through a Provider, so it reaches
 * provideAuthSession only when the chosen RequestScope is active. It then wraps either null or
 * that manager's access token in a NullableValueHolder.
 */
package com.cylavel.mfm.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.cylavel.common.system.RequestScope;
import com.cylavel.mfm.iws.SessionConfig;

import javax.inject.Provider;

public class AuthModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    @Provides
    private BaseAuthInterceptor provideAuthInterceptor(SessionConfig sessionConfig,
                                             Provider<DefaultAuthInterceptor> defaultProvder,
                                             Provider<MemberTokenInterceptor> memberModeProvider) {
        // Member mode gets MemberTokenInterceptor, which also sends X-MemberToken; otherwise
        // DefaultAuthInterceptor, which sends only the bearer header.
        return sessionConfig.memberMode.booleanValue() ? memberModeProvider.get() : defaultProvder.get();
    }

    @Provides
    private AuthTokenManager provideAuthSession(SessionConfig sessionConfig,
                                      Provider<MemberAuthTokenManager> memberModeProvider,
                                      Provider<UserAuthTokenManager> defaultProvider) {
        return sessionConfig.memberMode.booleanValue() ? defaultProvider.get() : memberModeProvider.get();
    }

    @Provides
    private NullableValueHolder provideSession(SessionConfig sessionConfig,
                                               SessionStorageGateway sessionStorage,
                                               AuthComponent authComponent,
                                               Provider<AuthTokenManager> currentSession) {
        RequestScope sessionProperties = !sessionConfig.memberMode.booleanValue() ? authComponent : sessionStorage;

        return new NullableValueHolder(!sessionProperties.isActive() ? null
                : currentSession.get().getAccessToken());
    }

}
