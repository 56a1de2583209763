/*
 * Authorizes each request with the access token of a new public-scope sign-in. Every intercept2
 * call runs PublicAuthService.authenticatePublic, whose exceptions propagate out of the
 * interceptor.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.iws.IwsScoped;

import javax.inject.Inject;

@IwsScoped
public class BearerAuthInterceptor implements RequestInterceptor {
    @Inject
    private PublicAuthService tokenStore;

    @Inject
    private ServerClock sessionClock;

    @Override
    public RequestBuilder intercept2(RequestBuilder request) {
        AuthResponse response = tokenStore.authenticatePublic();
        request.withHeader("Authorization", "Bearer " + response.accessToken);
        return  request;
    }
}
