/*
 * Shown by RootActivity when RootDetector blocks the device. The screen explains the block and
 * offers only an exit, and both the exit button and back navigation call RootActivity.exitApp.
 */
package com.cylavel.mfm;

import android.view.View;

import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class RootedDevicePreventedActivity extends MfmActivity {

    @Inject
    private InstitutionSettings institutionSettings;

    public RootedDevicePreventedActivity() {
        super(UiRegionRegistry.rootedDevicePreventedRegion, new Options().withoutDrawerToggle());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.rooted_device_activity);
        setTitle(R.string.rootedDevicePreventTitle);
        ViewListeners.setOnClickListener((View) findViewById(R.id.exitButton), new Runnable() {
            @Override
            public void run() {
                RootActivity.exitApp();
            }
        });
    }

    @Override
    protected void onRefreshData() {
        // Pending IWS settings trigger a restart on each data refresh, so that RootActivity can
        // route to setup instead of this screen.
        if (institutionSettings.pendingIwsSettings != null) {
            RootActivity.restartApp();
        }
    }

    @Override
    protected void navigateBack() {
        RootActivity.exitApp();
    }
}
