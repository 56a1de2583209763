/*
 * Application entry point. It sets Joda and commons-logging system properties, loads strings,
 * binds the application context and loads MfmApp, then installs activity backstack tracking,
 * startup hooks and slice access.
 */
package com.cylavel.mfm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.JodaTimeZoneProvider;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.mfm.iws.StringLoader;
import com.cylavel.mfm.startup.StartupHooks;
import com.cylavel.mfm.voice_assistant.VoiceAssistantHelper;
import com.cylavel.ofxclmobile.R;

public class MfmApplication extends MultiDexApplication {
    public static void initApplication(Application application) {
        // The context is bound first; the empty MfmApp.init call then makes MfmApp's static
        // initializer run now, with the context already set.
        AppContextHolder.Initializer.init(application);
        MfmApp.init();
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and any Joda or commons-logging use, so those libraries read
        // them when they first initialize; the second one silences commons logging.
        System.setProperty("org.joda.time.DateTimeZone.Provider", JodaTimeZoneProvider.class.getName());
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");

        super.onCreate();
        StringLoader.loadStrings(this);
        initApplication(this);

        registerActivityLifecycleCallbacks(ActivityBackstack.LIFECYCLE_CALLBACKS);
        StartupHooks.install(this);
        VoiceAssistantHelper.grantSliceAccess(getApplicationContext());
    }

    private static boolean isPackageInstalled(String packageName) {
        try {
            // Any failure, including an unknown package, gives false.
            AppContextHolder.application.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        // Below API 26 this calls startService instead of the platform foreground start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return super.startForegroundService(service);
        } else {
            return startService(service);
        }
    }

    public static class DebugFlags {
        /**
         * Evaluated once, when DebugFlags is first used, and needs AppContextHolder.application to
         * be set by then; true when the debug resource parses as "true", ignoring case, or the
         * enable_debugging package is installed.
         */
        public final static boolean debuggable = Boolean.parseBoolean(AppContextHolder.application.getResources().getString(R.string.debug))
            || MfmApplication.isPackageInstalled("com.cylavel.ofxclmobile.enable_debugging");

        private DebugFlags() {
        }
    }
}
