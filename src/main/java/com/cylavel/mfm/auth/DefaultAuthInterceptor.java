/*
 * Member-scoped bearer interceptor that adds nothing beyond the base Authorization header.
 */
package com.cylavel.mfm.auth;

import javax.inject.Inject;

@MemberScoped
class DefaultAuthInterceptor extends BaseAuthInterceptor {

    @Inject
    private DefaultAuthInterceptor() {
    }

}
