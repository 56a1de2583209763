/*
 * Starts the ForeSee survey SDK when both a resource flag and the service config enable it, and
 * manages WebView timers around the SDK's survey screens. startForeSee reads
 * ForeSee.isForeSeeStarted() once. Only on a first start does it register the activity callbacks
 * and count an app launch. A configuration JSON resolved from storage is used when present: it
 * updates a running SDK or starts a stopped one, and without it a stopped SDK starts with
 * defaults. Screen views are counted as significant events only while the survey is running. While
 * a LivePerson intent is pending, the callbacks close survey and invite screens as soon as they
 * resume.
 */
package com.cylavel.mfm;

import android.app.Activity;

import com.mitetia.sdk.ForeSee;
import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.system.StoragePaths;
import org.apache.commons.lang3.BooleanUtils;

import javax.annotation.Nullable;
import javax.inject.Singleton;

@Singleton
public class ForeSeeSurveyManager {

    /**
     * Recognises the SDK's survey and invite activities by comparing getLocalClassName() with two
     * fixed class names, so any other activity passes through untouched.
     */
    private static class SurveyActivityCallbacks extends ActivityLifecycleAdapter {
        private static final String SURVEY_ACTIVITY_CLASS = "com.mitetia.sdk.cxMeasure.tracker.app.survey.SurveyActivity";
        private static final String INVITE_ACTIVITY_CLASS = "com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteActivity";
        @Override
        public void onActivityResumed(final Activity activity) {
            // A pending LivePerson intent wins: either survey activity is finished on resume.
            // Otherwise only the survey activity, not the invite one, schedules the timer resume.
            if (isSurveyActivity(activity)) {
                if (MfmApp.pendingLivePersonIntent != null) {
                    activity.finish();
                } else if (activity.getLocalClassName().equals(SURVEY_ACTIVITY_CLASS)) {
                    // The resume is posted to the main handler and runs 500 ms after
                    // onActivityResumed returns, not inside it.
                    AndroidUtils.mainHandler.postDelayed(() -> clearSurveyWebCache(), 500);
                }
            }
        }

        /**
         * Calls WebViewHelper.resumeTimers2(); it is the counterpart of the pauseTimers2() call
         * made when the survey activity pauses.
         */
        private static void clearSurveyWebCache() {
            WebViewHelper.resumeTimers2();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (isSurveyActivity(activity)) {
                // Only the survey activity pauses WebView timers, which matches the delayed resume
                // above; the invite activity leaves the timers alone.
                if (activity.getLocalClassName().equals(SURVEY_ACTIVITY_CLASS)) WebViewHelper.pauseTimers2();
            }
        }

        /**
         * Matches exact strings, so a subclass or a differently named activity of the SDK is not
         * treated as a survey screen.
         */
        private boolean isSurveyActivity(final Activity activity) {
            return activity.getLocalClassName().equals(SURVEY_ACTIVITY_CLASS) ||
                    activity.getLocalClassName().equals(INVITE_ACTIVITY_CLASS);
        }
    }

    /**
     * One callbacks instance per manager. startForeSee registers it only when the SDK is not yet
     * started, so repeated calls do not stack registrations.
     */
    private SurveyActivityCallbacks lifecycleCallbacks = new SurveyActivityCallbacks();

    public void startForeSee() {
        if (isForeSeeEnabled()) {
            if (MfmApplication.DebugFlags.debuggable) ForeSee.setDebugLogEnabled(true);
            // The resolved path may be null. In that case the code below either calls the plain
            // ForeSee.start or does nothing if the SDK is already running.
            String config = ResourceUtils.ServiceRegistry.getInstance(StoragePaths.class).resolvePath("foresee_survey/foresee_configuration.json", null);
            // This is captured before any start call, so every later branch and the launch count
            // refer to the SDK state when the method was entered.
            boolean started = ForeSee.isForeSeeStarted();
            if (!started) {
                AppContextHolder.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            if (config != null) {
                if (started) {
                    ForeSee.updateConfig(AppContextHolder.application, config);
                } else {
                    ForeSee.startWithConfigurationJSON(AppContextHolder.application, config);
                }
            } else if (!started) {
                ForeSee.start(AppContextHolder.application);
            }
            // The launch is counted only on the call that actually starts the SDK; later calls
            // that just update the config add nothing.
            if (!started) ForeSee.incrementSignificantEventCountWithKey("appLaunchCount");
        }
    }

    public static boolean isForeSeeEnabled() {
        // Both flags must be true. BooleanUtils.isTrue treats a null service-config value as
        // false.
        return ResourceConstants.foreSeeSurveyEnabled && BooleanUtils.isTrue(MfmApp.getServiceConfig().foreSeeSurveyEnabled);
    }

    public static boolean isSurveyRunning() {
        return isForeSeeEnabled() && ForeSee.isForeSeeStarted();
    }

    public static void trackScreenView(final @Nullable String screenName) {
        // Null names are ignored. For example, screen "Login" increments the key
        // "SCREEN_VIEW_Login", and nothing is counted while the SDK is off.
        if (screenName != null && isSurveyRunning()) {
            ForeSee.incrementSignificantEventCountWithKey("SCREEN_VIEW_" + screenName);
        }
    }
}
