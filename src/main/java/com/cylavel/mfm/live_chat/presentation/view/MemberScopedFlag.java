/*
 * Holds one boolean switch, true until set otherwise, in a class annotated as member scoped.
 */
package com.cylavel.mfm.live_chat.presentation.view;

import com.cylavel.mfm.auth.MemberScoped;

@MemberScoped
public class MemberScopedFlag {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
