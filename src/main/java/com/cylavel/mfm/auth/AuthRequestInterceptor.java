/*
 * Picks the interceptor for each request. When AppStartup reports a valid session,
 * BaseAuthInterceptor handles it; otherwise BearerAuthInterceptor does. The choice is made again
 * on every call.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.AppStartup;

import javax.inject.Inject;

@UserScoped public class AuthRequestInterceptor implements AuthHttpInterceptor {
    @Inject AppStartup sessionState;
    @Inject BaseAuthInterceptor sessionInterceptor;
    @Inject BearerAuthInterceptor basicInterceptor;

    @Override public RequestBuilder intercept2(RequestBuilder request) {
        return sessionState.isSessionValid()
            ? sessionInterceptor.intercept2(request)
            : basicInterceptor.intercept2(request);
    }
}
