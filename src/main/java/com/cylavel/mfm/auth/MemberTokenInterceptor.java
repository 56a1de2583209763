/*
 * Adds the member token from MemberCredentials as X-MemberToken after the bearer header, even when
 * that token is blank.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MemberCredentials;

import javax.inject.Inject;

@MemberScoped
public class MemberTokenInterceptor extends BaseAuthInterceptor {

    @Inject
    private MemberCredentials memberSession;

    @Inject
    private MemberTokenInterceptor() {
    }

    @Override
    protected void addHeaders(RequestBuilder request) {
        request.withHeader("X-MemberToken",
                memberSession.getMemberToken());
    }
}
