/*
 * Reuses the lockout screen for a blocked feature, replacing its message text and, on first
 * creation only, reloading the injected member hook.
 */
package com.cylavel.mfm.layered_security;

import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class FeatureBlockActivity extends LockoutActivity {
    @InjectView(R.id.lockoutMessage)
    private TextView lockoutMessage;

    @Inject
    private LsMemberHook feature_blocker;

    public FeatureBlockActivity() {
        super(UiRegionRegistry.featureBlockRegion);
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        lockoutMessage.setText(ResourceUtils.getText(R.string.lsFeatureBlockMessage));

        // Guarded so that recreating the activity does not reload the hook again.
        if (this.isFirstCreate()) {
            this.feature_blocker.reload();
        }
    }

}
