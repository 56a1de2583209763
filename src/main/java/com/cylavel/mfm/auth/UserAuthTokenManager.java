/*
 * User-scoped AuthTokenManager that inherits all its behaviour and adds nothing.
 */
package com.cylavel.mfm.auth;

import javax.inject.Inject;

@UserScoped class UserAuthTokenManager
    extends AuthTokenManager {
    @Inject
    private UserAuthTokenManager(){}
}
