/*
 * Holds the signed-in user's id and token for one user scope. initialize must run exactly once
 * before getToken: getToken fails its state check until then, and a second initialize fails that
 * check too. setUserId changes the id without touching that flag.
 */
package com.cylavel.mfm;

import com.google.common.base.Preconditions;
import com.cylavel.mfm.auth.UserScoped;

import javax.inject.Inject;

@UserScoped
public class AccountsLoader {
    private String userId;
    public String sessionKey;
    /** The deep-link target the server gave at sign-in, for ad links. */
    public String deepTargetId;
    private String token;

    private boolean initialized;

    @Inject
    private AccountsLoader() {
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        Preconditions.checkState(initialized);
        return token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void initialize(String userId, String token) {
        Preconditions.checkState(!initialized);
        this.userId = userId;
        this.token = token;
        initialized = true;
    }
}
