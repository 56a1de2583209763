/*
 * Registers one activity-lifecycle callback on the application. An activity that is created from
 * saved state while the app context holder reports not started, and that is not the splash screen,
 * starts the splash screen in a new cleared task and finishes itself. Each install call registers
 * another callback.
 */
package com.cylavel.mfm.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.SplashActivity;

/**
 * Hooks the application puts in place when it is created: when the system brings back a screen
 * in a fresh process, before the app has started, the start chain is run from the splash screen
 * instead.
 */
public final class StartupHooks {
    private StartupHooks() {
    }

    public static void install(MfmApplication application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A null bundle means a normal launch and is left alone. Excluding the splash
                // screen stops it from restarting itself in a loop.
                if (savedInstanceState != null && !AppContextHolder.isStarted() && !(activity instanceof SplashActivity)) {
                    activity.startActivity(new Intent(activity, SplashActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    activity.finish();
                }
            }
        });
    }
}
