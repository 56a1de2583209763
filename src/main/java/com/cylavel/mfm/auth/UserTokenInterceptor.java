/*
 * Adds X-MemberToken after the bearer header only when the current member token is not blank. The
 * token is fetched through a Provider on the main thread for each request, so a null, empty or
 * whitespace token sends no header.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MemberCredentials;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;
import javax.inject.Provider;

@UserScoped
public class UserTokenInterceptor extends BaseAuthInterceptor {

    @Inject
    private Provider<MemberCredentials> memberSessionProvider;

    @Inject
    private UserTokenInterceptor() {
    }

    private String currentMemberToken() {
        return memberSessionProvider.get().getMemberToken();
    }

    @Override
    protected void addHeaders(RequestBuilder request) {
        String token = AndroidUtils.callOnMainThread(this::currentMemberToken);

        if (StringUtils.isNotBlank(token)) {
            request.withHeader("X-MemberToken", token);
        }
    }
}
