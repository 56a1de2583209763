/*
 * Routes the app to its next screen and handles every logout, restart and exit. Static entry
 * points build an intent with extras and pass it to launchRoot. launchRoot records the logout,
 * parks the intent in MfmApp.pendingLivePersonIntent, and either hands it to the current activity
 * or finishes a pinned, active top activity that is not an EnhancedActivity. When this activity
 * resumes with a parked intent, prepareRelaunch clears session state, destroys activity contexts
 * and relaunches RootActivity on top. onCreate and onNewIntent then reset app state and choose the
 * next screen in routeToNextScreen. An exit request instead finishes the activity and schedules a
 * process exit.
 */
package com.cylavel.mfm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.cylavel.common.android.ActivityTracker;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.ActivityRecord;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.AnalyticsService2;
import com.cylavel.mfm.analytics.AnalyticsTracker;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.analytics.IwsAnalyticsService;
import com.cylavel.mfm.analytics.MemberAnalyticsService;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.LogoutService;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.database.DatabaseManager;
import com.cylavel.mfm.intro.IntroActivity;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.ObtainingInitialDataActivity;
import com.cylavel.mfm.iws.SessionMonitor;
import com.cylavel.mfm.iws.SyncScheduler;
import com.cylavel.mfm.login.LoginFlow;
import com.cylavel.mfm.login.LoginFlow2;
import com.cylavel.mfm.login.LoginDataLoader;
import com.cylavel.mfm.push_notifications.PushNotificationManager;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RootActivity extends Activity {
    /**
     * onNewIntent treats a missing value as true, so only relaunchRoot, which sets it to false,
     * brings this activity forward without routing again.
     */
    private static final String proceedOnNewIntentExtra = "com.cylavel.mfm.RootActivity#PROCEED_ON_NEW_INTENT";

    /**
     * These extra names are fresh random strings each time the class is loaded, so they only match
     * intents built in the same process.
     */
    private static final String exitFlagExtra = UUID.randomUUID().toString();
    public static final String logoutReasonExtra = UUID.randomUUID().toString();
    public static final String sessionKeyExtra = UUID.randomUUID().toString();
    public static final String logoutMessageExtra = UUID.randomUUID().toString();
    public static final Runnable defaultLogoutTask = RootActivity::restartApp;

    /**
     * Not synchronized. Listeners are notified on the next recorded logout and then all removed.
     */
    static List<LogoutListener> logoutListeners = new ArrayList<>();

    public interface LogoutListener {
        void onLogout();
    }

    public static void addLogoutListener(LogoutListener logoutListener) {
        addLogoutListener(logoutListener, false);
    }

    /**
     * When preventDuplicates is false, adding the same listener twice means it is called twice.
     * The duplicate check uses equals.
     */
    public static void addLogoutListener(LogoutListener logoutListener, boolean preventDuplicates) {
        if (!preventDuplicates || !logoutListeners.contains(logoutListener)) {
            logoutListeners.add(logoutListener);
        }
    }

    /**
     * The intent has no reason extra, so if a user is logged in, recordLogout still runs with a
     * null reason. That takes the analytics flush and server logout path, and the result key is
     * null.
     */
    public static void restartApp() {
        launchRoot(new Intent());
    }

    public enum LogoutReason {
        USER_CLICKED_SIGNOFF_BUTTON, USER_LOCKOUT, NEW_FINGERPRINT_ENROLLED, MAINTENANCE_MODE,
        SESSION_NOT_FOUND, TOKEN_EXPIRED
    }

    static void logout(LogoutReason reason) {
        logoutWithMessage(reason, null);
    }

    static void logoutWithMessage(LogoutReason reason, String message) {
        // A reason is required here; restartApp is the way to relaunch without one.
        com.google.common.base.Preconditions.checkNotNull(reason);
        Intent intent = new Intent();
        AndroidUtils.putExtra2(intent, logoutReasonExtra, reason);
        if (message != null) {
            AndroidUtils.putExtra2(intent, logoutMessageExtra, message);
        }
        launchRoot(intent);
    }

    static void maintenanceLogout(String message) {
        logoutWithMessage(LogoutReason.MAINTENANCE_MODE, message);
    }

    public static void signOff() {
        logout(LogoutReason.USER_CLICKED_SIGNOFF_BUTTON);
    }

    static void logoutOnLockout() {
        logout(LogoutReason.USER_LOCKOUT);
    }

    public static void logoutOnFingerprintEnrolled() {
        logout(LogoutReason.NEW_FINGERPRINT_ENROLLED);
    }

    public static void exitApp() {
        Intent intent = new Intent();
        AndroidUtils.putExtra2(intent, exitFlagExtra, true);
        launchRoot(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP delivers this to an existing RootActivity through onNewIntent. The
     * false extra stops it from routing again.
     */
    public static void relaunchRoot() {
        ActivityLauncher.create()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .withNamedExtra(proceedOnNewIntentExtra, false)
                .launchTo(RootActivity.class);
    }

    public static void launchRoot(Intent intent) {
        com.google.common.base.Preconditions.checkNotNull(intent);

        // While an intent is parked, further requests are dropped, so only the first reason is
        // recorded until the pending intent is cleared.
        if (MfmApp.pendingLivePersonIntent != null)
            return;
        // The logout is recorded before the intent is parked, and it is skipped when the call was
        // dropped above.
        recordLogout((LogoutReason) AndroidUtils.getExtra(intent, logoutReasonExtra));
        MfmApp.pendingLivePersonIntent = intent;

        // busyCount is raised in onStart. When it is zero or there is no current activity, nothing
        // launches here, and the parked intent waits until RootActivity resumes and calls
        // prepareRelaunch.
        if (MfmApp.busyCount > 0 && ResourceUtils.getCurrentActivity() != null) {
            ResourceUtils.getCurrentActivity().handleIntent(intent);
        } else {
            ActivityRecord topRecord = ActivityBackstack.getTopRecord();
            if (topRecord != null && !(topRecord.getActivity() instanceof EnhancedActivity)) {
                MfmApp.registerActivityCallbacks();
                if (topRecord.isActive() && topRecord.isPinned()) {
                    topRecord.getActivity().finish();
                }
            }
        }
    }

    private static void recordLogout(LogoutReason reason) {
        // Only logged-in sessions are recorded; otherwise listeners, counters and analytics are
        // left untouched.
        if (!AppState.authStatus.isLoggedIn()) {
            return;
        }

        for (final LogoutListener l : logoutListeners) {
            l.onLogout();
        }
        // Clearing after notification makes each registration fire at most once.
        logoutListeners.clear();

        AnalyticsMetaEvent e = new AnalyticsMetaEvent(EventType.SESSION_COMPLETE)
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.SCREEN, "LOGOUT")
                .put(AnalyticsMetaField.RESULT_KEY, reason == null ? null : reason.name());

        MfmApp.getInstitution().getLastLoggedUser().logoffsCount++;

        MemberState memberState = ResourceUtils.injector.getInstance(MemberState.class);
        // The session length in seconds adds the elapsed time since initializedAtElapsed to
        // lastLoginMillis, then divides by 1000. Example: lastLoginMillis 5000,
        // initializedAtElapsed 100000 and elapsedRealtime 160000 give (5000 + 60000) / 1000 = 65.
        long duration = (memberState.lastLoginMillis + SystemClock.elapsedRealtime() - memberState.initializedAtElapsed) / 1000;
        e.put(AnalyticsMetaField.VALUE, duration);

        // The analytics flush and server logout run only for sign-off, a new fingerprint or a null
        // reason. Lockout, maintenance, a missing session and an expired token skip them.
        if (reason != LogoutReason.USER_LOCKOUT &&
                reason != LogoutReason.MAINTENANCE_MODE &&
                reason != LogoutReason.SESSION_NOT_FOUND &&
                reason != LogoutReason.TOKEN_EXPIRED) {

            // The services are fetched on the calling thread, before the loader body uses them.
            LogoutService logoutService = ResourceUtils.injector.getInstance(LogoutService.class);

            AnalyticsTracker tracker = ResourceUtils.injector.getInstance(AnalyticsTracker.class);
            MemberAnalyticsService memberAnalyticsService = ResourceUtils.injector.getInstance(MemberAnalyticsService.class);
            IwsAnalyticsService iwsAnalyticsService = ResourceUtils.injector.getInstance(IwsAnalyticsService.class);
            new ResourceLoader() {
                @Override
                protected void onLoadBody() {
                    try {
                        // The supplier returns memberAnalyticsService on the first get and
                        // iwsAnalyticsService on every later get. The tracker decides how many
                        // times it asks.
                        tracker.flush(new Supplier<AnalyticsService2>() {
                            AnalyticsService2 service;
                            boolean first = true;

                            @Override
                            public AnalyticsService2 get() {
                                return next();
                            }

                            public AnalyticsService2 next() {
                                if (first) {
                                    service = memberAnalyticsService;
                                    first = false;
                                } else {
                                    service = iwsAnalyticsService;
                                }
                                return service;
                            }
                        });
                    } catch (Throwable err) {
                        // A flush failure is logged and swallowed, so logoutService.logout still
                        // runs.
                        Logger2.LogFactory.getLogger().error(err);
                    }
                    logoutService.logout();
                }
            }.getLatest();
        }
        // The event is logged on every recorded path, after its duration value has been set.
        Analytics2.logEvent(e);
    }

    /**
     * Clears stored session and auth state before destroying activity contexts and relaunching
     * RootActivity. For an exit request it also sets SplashActivity.launchPending. The pending
     * intent is cleared last, so launchRoot keeps dropping new requests until the relaunch has
     * been requested.
     */
    void prepareRelaunch(Intent intent) {
        ResourceUtils.injector.getInstance(SessionStorageGateway.class).clear();
        ResourceUtils.injector.getInstance(AuthComponent.class).reset();
        if (AndroidUtils.getExtraOrDefault(intent, exitFlagExtra, false)) {
            SplashActivity.launchPending = true;
        }
        ActivityContext.destroyAll();
        ActivityLauncher.fromIntent(intent)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .finishAndLaunchTo(RootActivity.class);
        MfmApp.clearPendingIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised app context the routing below cannot run, so the task is
        // restarted at SplashActivity and this instance finishes.
        if (!AppContextHolder.isInitialized()) {
            startActivity(Intent.makeRestartActivityTask(new ComponentName(this, SplashActivity.class)));
            finish();
            return;
        }
        SplashActivity.showSplashScreen(this);

        // Routing and push registration run only on a fresh create, not when saved state is
        // restored. After that, routing arrives only through onNewIntent.
        if (savedInstanceState == null) {
            routeToNextScreen(getIntent());
            registerPushListener();
        }
    }

    private void registerPushListener() {
        PushNotificationManager.registerTokenListener(token -> applyPushToken(token));
    }

    private static void applyPushToken(final String token) {
        // Blank tokens are ignored. A non-blank token is stored in MfmApp.pushToken and triggers
        // an EltenixManager refresh.
        if (StringUtils.isNotBlank(token)) {
            MfmApp.pushToken = token;
            ResourceUtils.injector.getInstance(EltenixManager.class).refresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(proceedOnNewIntentExtra, true)) {
            routeToNextScreen(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // busyCount is what launchRoot checks to decide whether the current activity can handle an
        // intent directly. Starts and stops during a configuration change are not counted.
        if (!isChangingConfigurations()) {
            MfmApp.incrementBusyCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is where a parked logout, restart or exit intent is acted on.
        if (MfmApp.pendingLivePersonIntent != null)
            prepareRelaunch(MfmApp.pendingLivePersonIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isChangingConfigurations()) {
            MfmApp.decrementBusyCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SplashActivity.launchPending = true;
    }

    /**
     * Auth, session and lifecycle state are reset first; then the first matching branch wins. The
     * order is: exit, activation setup, unsupported version, stored password, biometrics, root
     * block, intro, login. The root check therefore never runs for the unsupported-version,
     * stored-password or biometric paths.
     */
    private void routeToNextScreen(Intent intent) {
        AppContextHolder.setActive(false);
        ResourceUtils.injector.getInstance(ActivityTracker.class).checkStopped();
        AppState.authStatus.reset();
        AppState.authContext.reset();
        AppState.authSession.reset();
        ResourceUtils.injector.getInstance(SyncScheduler.class).migrateVersion();
        MfmApp.sessionManager.refreshAll();

        if (MfmApp.getInstitution().isVersionSupported()) {
            ResourceUtils.injector.getInstance(BiometricFeatureController.class).onSessionEnd();
        }

        LoginFlow.resetSessionState();
        AppState.lifecycle.start();
        // Exit: this activity finishes and the process exit is scheduled.
        if (intent.getBooleanExtra(exitFlagExtra, false)) {
            finish();
            scheduleExitTimer();
        } else if (ResourceConstants.showActivation && (StringUtils.isBlank(IwsHosts.getHost()) || hasPendingSetup())) {
            startActivity(new Intent(this, AidSetupActivity.class));
        } else if (!MfmApp.getInstitution().isVersionSupported()) {
            ResourceUtils.injector.getInstance(SessionMonitor.class).refresh();
            startObtainingData(ObtainingInitialDataActivity.defaultLoaderTag);
        } else if (MfmApp.getInstitution().hasStoredPassword()) {
            ResourceUtils.injector.getInstance(SensitiveFieldEncryptor.class).refresh();
            startObtainingData(ObtainingInitialDataActivity.settingsLoaderTag);
        } else if (MfmApp.getInstitution().isBiometricAllowed()) {
            ResourceUtils.injector.getInstance(LoginDataLoader.class).refresh();
            startObtainingData(ObtainingInitialDataActivity.loginLoaderTag);
        } else if (ResourceUtils.injector.getInstance(RootDetector.class).isRootBlocked()) {
            startActivity(new Intent(this, RootedDevicePreventedActivity.class));
        } else if (IntroActivity.isIntroRequired()) {
            startActivity(new Intent(this, IntroActivity.class));
        } else {
            // The login screen receives the session key, logout message and logout reason extras
            // from the routed intent. Only this branch calls markLaunched.
            Intent loginIntent = new Intent(this, LoginFlow2.getLoginClass());
            AndroidUtils.putExtra2(loginIntent, sessionKeyExtra, AndroidUtils.getExtra(intent, sessionKeyExtra));
            AndroidUtils.putExtra2(loginIntent, logoutMessageExtra, AndroidUtils.getExtra(intent, logoutMessageExtra));
            AndroidUtils.putExtra2(loginIntent, logoutReasonExtra, AndroidUtils.getExtra(intent, logoutReasonExtra));
            startActivity(loginIntent);
            AppContextHolder.markLaunched();
        }
    }

    @Override
    public void onBackPressed() {
        //prevents back action from root activity
    }

    private void startObtainingData(String loaderTag) {
        Intent intent = new Intent(this, ObtainingInitialDataActivity.class);
        // The loader tag goes under a fixed extra name, which ObtainingInitialDataActivity reads
        // back.
        AndroidUtils.putExtra2(intent, "com.cylavel.common.DEFAULT_EXTRA_NAME", loaderTag);
        startActivity(intent);
    }

    private boolean hasPendingSetup() {
        SessionMonitor sessionMonitor = ResourceUtils.injector.getInstance(SessionMonitor.class);
        // Setup counts as pending only when the monitor is configured, the update has not been
        // notified, and pending settings exist.
        return sessionMonitor.isConfigured() && !sessionMonitor.isUpdateNotified() && sessionMonitor.getPendingSettings() != null;
    }

    /**
     * Captures the current SplashActivity.sessionId and schedules two exit checks. One runs 30
     * seconds after the background cleanup finishes; the other runs as a backup one minute from
     * now. Example: if cleanup takes 2 seconds, checks run at about 32 and 60 seconds. Whichever
     * check first finds the same session id exits the process.
     */
    private static void scheduleExitTimer() {
        String sessionId = SplashActivity.sessionId;
        Runnable r = () -> runExitCheck(sessionId);
        MfmApp.cachedThreadPool.execute(() -> cleanupAndSchedule(r));
        MfmApp.scheduledThreadPool.schedule(r, 1, TimeUnit.MINUTES);
    }

    private static void runExitCheck(final String sessionId) {
        AndroidUtils.runOnMainThread(() -> {
            exitIfMatching(sessionId);
        });
    }

    private static void exitIfMatching(final String sessionId) {
        // If a new splash session started in the meantime, the id differs and the process stays
        // alive.
        if (LangUtils.equalsNullSafe(sessionId, SplashActivity.sessionId)) {
            ResourceUtils.shutdown();
            System.exit(0);
        }
    }

    private static void cleanupAndSchedule(Runnable r) {
        // The lifecycle is stopped and the database checkpointed before the 30-second check is
        // scheduled, so the exit happens after that cleanup.
        AppState.lifecycle.stop(true);
        DatabaseManager.InstanceHolder.INSTANCE.checkpoint();
        MfmApp.scheduledThreadPool.schedule(r, 30, TimeUnit.SECONDS);
    }
}
