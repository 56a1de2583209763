package com.cylavel.mfm.auth;

import com.cylavel.common.system.RequestScope;

/**
 * Request scope that gates reading the token outside member mode.
 */
public class AuthComponent extends RequestScope {
    /** The names callers use for the scope operations: a signed-in member is an open scope. */
    public boolean isAuthenticated() { return isActive(); }
    public boolean isLoggedIn() { return isActive(); }
    public boolean isSignedIn() { return isActive(); }
    public ScopedValues getScopedValues() { return current(); }
    public ScopedValues currentSession() { return current(); }
    public void startSession() { enter(); }
    public void markSignedIn() { enter(); }
    public void endSession() { exit(); }
    public void markSignedOut() { exit(); }
    public void restoreSession(ScopedValues values) { push(values); }
    public boolean isInScope(Object value) { return contains(value); }
}
