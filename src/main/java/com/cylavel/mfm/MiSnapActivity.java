/*
 * Capture workflow screen that restarts the app through its launch intent and exits the process if
 * loaded before initialization, and counts each user interaction as activity for the security
 * policy.
 */
package com.cylavel.mfm;

import static com.cylavel.common.android.AppContextHolder.application;
import static com.cylavel.common.android.AppContextHolder.isInitialized;
import static com.cylavel.common.android.AppContextHolder.launchPackage;

import com.lanlazo.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2;

public class MiSnapActivity extends MiSnapWorkflowActivity_UX2 {

    static {
        if (!isInitialized()) {
            application.startActivity(application.getPackageManager().getLaunchIntentForPackage(launchPackage));
            System.exit(0);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AppState.securityPolicy.recordActivity();
    }
}
