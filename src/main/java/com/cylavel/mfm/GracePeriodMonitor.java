package com.cylavel.mfm;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthTokenManager;
import com.cylavel.mfm.auth.ExpiringToken;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.ofxclmobile.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * A time interval during which an active session can be accessed without proving the identity of the user.
 * To put things back in a secure state, we periodically check if the app has been idle too long.
 */
@Singleton
public class GracePeriodMonitor {
    private long lastUserActivity;
    @Inject
    private Provider<SessionConfig> settingsProvider;
    @Inject
    private ScheduledExecutorService scheduler;

    @Inject
    private AuthComponent authSession;

    private List<String> gracePeriodPackages = Arrays.asList(ResourceUtils.resources.getStringArray(R.array.gracePeriodPackageNames));
    private boolean foreground;
    /** Activity recorded before this time does not trigger a restart. */
    private long suppressUntil;

    private boolean started;

    /**
     * Restarts the app if it has been idle longer than the timeout or the token is near expiry.
     */
    private final Runnable gracePeriodCheck = new Runnable() {
        @Override
        public void run() {
            if(foreground) {
                // While in the foreground each check counts as activity, so only background time
                // can exceed the timeout.
                lastUserActivity = SystemClock.elapsedRealtime();
            }
            // A restart sets suppressUntil to now, so nothing recorded before it can trigger
            // another restart.
            if (lastUserActivity < suppressUntil) {
                // Grace period is suppressed.  Do nothing.
                return;
            }
            SessionConfig sessionConfig = settingsProvider.get();
            long timeout = LangUtils.firstNonNullOfThree(sessionConfig.idleTimeoutMinutes,
                    sessionConfig.defaultIdleTimeoutMinutes, 0).intValue() * 60000l;
            if (timeout <= 0) {
                // Do nothing.
                return;
            }
            boolean expired = false;
            if (authSession.isAuthenticated()) {
                ExpiringToken token = ResourceUtils.injector.getInstance(AuthTokenManager.class).getToken();
                // A token near expiry forces a restart even if the user was recently active.
                if (token != null && token.isNearExpiry()) {
                    expired = true;
                }
            }

            if (SystemClock.elapsedRealtime()-lastUserActivity > timeout || expired) {
                suppressUntil = SystemClock.elapsedRealtime();
                RootActivity.restartApp();
            }
        }
    };

    /**
     * Performs the grace period check on the main UI thread.
     */
    private void postCheck() {
        AndroidUtils.runOnMainThread(gracePeriodCheck);
    }

    @Inject
    private GracePeriodMonitor() {
    }

    public void start() {
        // Throws if the monitor has already been started, so it is registered only once.
        com.google.common.base.Preconditions.checkState(!started);
        lastUserActivity = SystemClock.elapsedRealtime();
        AppContextHolder.application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                boolean matchingPackage = false;
                for (String packageStart : gracePeriodPackages) {
                    if (activity.getClass().getCanonicalName().startsWith(packageStart)) {
                        matchingPackage = true;
                        break;
                    }
                }
                if (matchingPackage) {
                    // Only activities whose class names start with one of the configured package
                    // prefixes get wrapped; their window interactions count as user activity.
                    activity.getWindow().setCallback(new UserInteractionCallback(activity.getWindow().getCallback() , ()-> onWindowInteraction() ));
                }
            }

            private void onWindowInteraction() {
                recordActivity();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if(AppContextHolder.isForeground()) {
                    gracePeriodCheck.run();
                }
            }
        });
        // The first check comes after 60 seconds, then every 25 seconds after each check ends,
        // each one posted to the main thread.
        scheduler.scheduleWithFixedDelay(this::postCheck, 60, 25, TimeUnit.SECONDS);
        started = true;
    }
    /** Records that the user did something notable. */
    void recordActivity() {
        // Check the idle time before resetting it.
        gracePeriodCheck.run();
        lastUserActivity = SystemClock.elapsedRealtime();
    }

    public void suppressCheck() {
        suppressUntil = SystemClock.elapsedRealtime();
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
