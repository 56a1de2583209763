/*
 * Lockout screen variant for the logout region that, after the base setup, replaces the lockout
 * message with the logout text.
 */
package com.cylavel.mfm.layered_security;

import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class LogoutActivity extends LockoutActivity {
    @InjectView(R.id.lockoutMessage)
    private TextView messageView;

    public LogoutActivity() {
        super(UiRegionRegistry.logoutRegion);
    }

    @Override
    protected void updateVisibility() {
        // Must run first, because the base sets the layout that holds messageView.
        super.updateVisibility();

        messageView.setText(ResourceUtils.getText(R.string.lsLogoutMessage));
    }
}
