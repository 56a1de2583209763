/*
 * Adds "Authorization: Bearer <token>" from the injected AuthTokenManager to each request. It then
 * calls addHeaders, an empty hook that subclasses override to add member-token headers after the
 * bearer header.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class BaseAuthInterceptor implements RequestInterceptor {

    @Inject
    private AuthTokenManager session;

    @Inject
    BaseAuthInterceptor() {
    }

    @Override
    public RequestBuilder intercept2(@Nonnull RequestBuilder request) {
        request.withHeader("Authorization",
                "Bearer " + session.getToken().token);
        addHeaders(request);
        return request;
    }

    public AuthTokenManager getSession() {
        return this.session;
    }

    protected void addHeaders(RequestBuilder request) {

    }
}
