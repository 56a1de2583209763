/*
 * Process-wide static state for the app. Initializer.init must run first: it stores the
 * Application under several names, reads the package name and version code, builds the market
 * address, and loads or creates a salt kept in private preferences. It then binds ResourceUtils'
 * resources and registers a lifecycle counter whose count drives isForeground. setup, init and
 * markLaunched only raise flags that then stay set. The screen helpers read the stored context or
 * a given activity.
 */
package com.cylavel.common.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import com.cylavel.common.lang.LangUtils;

/**
 * Holds the application and the facts about it read once at start: package, version, market
 * address and the install's salt; and whether the app is set up, started and in the foreground.
 */
public class AppContextHolder {
    /**
     * All three names hold the same Application once Initializer.init has run, and they are null
     * before that; isValid tests application.
     */
    public static Application application, app, appContext;
    /**
     * The same application, typed as ContextWrapper; AndroidConstants, PreferenceStorage and
     * ResourceUtils read it.
     */
    public static ContextWrapper context;
    public static String packageName, launchPackage;
    public static int versionCode;
    public static String marketUrl;
    public static String appSalt;
    public static final int enterAnimation = android.R.anim.fade_in;
    public static final int exitAnimation = android.R.anim.fade_out;

    /**
     * Name of the preference file that holds the salt; changing it would make every install create
     * a new salt.
     */
    private static final String SALT_PREFS = "com.cylavel.common.AppContextHolder";
    private static final String SALT_KEY = "appSalt";

    /**
     * volatile, so a flag set on one thread is seen on the others. initialized, started and
     * launched are only ever set to true, while setActive can also clear active.
     */
    private static volatile boolean initialized, started, launched, active;
    /**
     * Changed only by the lifecycle callbacks registered in init: each resume adds one and each
     * pause takes one away.
     */
    private static int resumedActivities;

    protected AppContextHolder() {
    }

    public static final class Initializer {
        private Initializer() {
        }

        /** Reads the application's facts; the first thing the app does. */
        public static void init(Application application) {
            // Chained assignment, so application and app end up holding the same object.
            AppContextHolder.application = app = application;
            context = appContext = application;
            packageName = launchPackage = application.getPackageName();
            try {
                // If the package cannot be found, versionCode falls back to 0.
                versionCode = application.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
            // The market address is the fixed prefix followed by this app's package name.
            marketUrl = "market://details?id=" + packageName;
            // The salt is created once per install: the first run stores a random string with
            // apply, and later runs read it back; clearing the app's data makes a new one.
            SharedPreferences prefs = application.getSharedPreferences(SALT_PREFS, Context.MODE_PRIVATE);
            appSalt = prefs.getString(SALT_KEY, null);
            if (appSalt == null) {
                appSalt = LangUtils.randomString();
                prefs.edit().putString(SALT_KEY, appSalt).apply();
            }
            // Binds resources here so that ResourceUtils' resource reads work before
            // Injection.setUp, which binds them again.
            ResourceUtils.bindResources(application);
            // Tracks resumes and pauses, e.g. one activity resumed gives a count of 1, and pausing
            // it brings the count back to 0.
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    resumedActivities++;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    resumedActivities--;
                }
            });
        }
    }

    /** The application is known (Initializer.init ran in this process). */
    public static boolean isValid() {
        return application != null;
    }

    /** Marks the app set up. */
    public static void setup() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Marks the session's start work done. */
    public static void init() {
        // Only sets started; this is a different method from Initializer.init(Application), which
        // reads the application's facts.
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void markLaunched() {
        launched = true;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    /** An activity of the app is resumed. */
    public static boolean isForeground() {
        // True while at least one activity is between onResume and onPause.
        return resumedActivities > 0;
    }

    public static boolean isInForeground() {
        return isForeground();
    }

    public static void runOnAppThread(Runnable task) {
        // Hands the task to AndroidUtils.postToMainThread.
        AndroidUtils.postToMainThread(task);
    }

    public static boolean isTablet() {
        // A smallest width of 600dp or more counts as a tablet, so a 360dp phone gives false.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics m = new DisplayMetrics();
        // Fills a new DisplayMetrics on each call, so the sizes follow the current display state.
        activity.getWindowManager().getDefaultDisplay().getMetrics(m);
        return m;
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    /** Lets the window fill the screen. */
    public static void applyFullScreen(Window window) {
        // MATCH_PARENT on both axes lets the window grow as wide and tall as its parent;
        // configureWindow and setupWindow do exactly the same.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void configureWindow(Window window) {
        applyFullScreen(window);
    }

    public static void setupWindow(Window window) {
        applyFullScreen(window);
    }
}
