package com.cylavel.mfm.auth;

import com.cylavel.common.system.RequestScope;

/**
 * Request scope that gates reading the token outside member mode.
 */
public class AuthComponent extends RequestScope {
    /** Set when a member signs in or a signed-in session is restored; a reset or clear of the scope signs out. */
    private boolean authenticated;

    public boolean isAuthenticated() { return isActive() && authenticated; }
    public boolean isLoggedIn() { return isAuthenticated(); }
    public boolean isSignedIn() { return isAuthenticated(); }
    public ScopedValues currentSession() { return current(); }
    public void markAuthenticated() { enter(); authenticated = true; }
    public void markSignedIn() { markAuthenticated(); }
    public void startSession() { markAuthenticated(); }
    /** Opens a nested scope for session changes that are not a sign-in of their own. */
    public void markSignedOut() { enter(); }
    public void endSession() { exit(); }
    public void restoreSession(ScopedValues values) { push(values); authenticated = true; }

    @Override
    public void clear() {
        authenticated = false;
        super.clear();
    }
}
