/*
 * Member-scoped AuthTokenManager that inherits all its behaviour and adds nothing.
 */
package com.cylavel.mfm.auth;

import javax.inject.Inject;

@MemberScoped public class MemberAuthTokenManager
    extends AuthTokenManager {
    @Inject
    private MemberAuthTokenManager(){}
}
