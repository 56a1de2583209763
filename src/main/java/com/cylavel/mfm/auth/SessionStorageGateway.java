package com.cylavel.mfm.auth;

import com.cylavel.common.system.RequestScope;
import com.cylavel.mfm.AccountsLoader;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Writes go to the accounts store and reset the request scope first.
 */
public class SessionStorageGateway extends RequestScope{
    @Inject private Provider<AccountsLoader> store;

    /** Puts a key-value pair into the store */
    public void putValue(String key, String value) {
        super.reset();
        store.get().initialize(key, value);
    }

    /** Starts a fresh store that holds only the user id, with no token */
    public void removeValue(String key) {
        super.reset();
        store.get().setUserId(key);
    }

    /** The names callers use for the scope's state: an open scope is a live session. */
    public boolean isLoggedIn() { return isActive(); }
    public boolean isSessionActive() { return isActive(); }
    public boolean hasSession() { return isActive(); }
    public ScopedValues getScopedValues() { return current(); }
}
