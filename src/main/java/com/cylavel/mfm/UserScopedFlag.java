/*
 * Mutable boolean flag, false until set, with its scope set by @UserScoped.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.auth.UserScoped;

@UserScoped
public class UserScopedFlag {

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
