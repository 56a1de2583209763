/*
 * Drives application startup and keeps the shared state that decides when the app restarts itself.
 * Both initialize and setUpApp fill requestHeaders with device values. setUpApp queues most setup
 * steps on startupQueue with runWhenReady and starts it, and it wires broadcast receivers,
 * lifecycle and idle callbacks, a crash handler and location updates. The screen-on and screen-off
 * receivers together add time to the session timer and log open and close analytics. A zero or
 * missing idle timeout makes the screen-off receiver, checkRootAndLock and setKeyguardLocked call
 * RootActivity.restartApp. All three check keyguardLocked, and the last two also check
 * activityInFlight.
 */
package com.cylavel.mfm;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.inject.AnnotationDatabaseFinder;
import com.cylavel.common.android.ActivityTracker;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.context.FragmentRecords;
import com.cylavel.common.android.context.ScopedFragment;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.AnalyticsTracker;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.ServerClock;
import com.cylavel.mfm.bam.BamRequestBuilder;
import com.cylavel.mfm.bam.BamStatuses;
import com.cylavel.mfm.visamlc.VisaMlcSettingsStore;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.biometric.KeyStoreBiometricBase;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.iws.SyncScheduler;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.location.LocationTracker;
import com.cylavel.mfm.login.LoginController;
import com.cylavel.mfm.network.CallTracker;
import com.cylavel.mfm.ondot_cardhub.CardhubConfigs;
import com.cylavel.mfm.ui.DebugActivity;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/** Sets up the application at startup: request headers, startup tasks, receivers and listeners. */
@Singleton
public class AppStartup {
    private static final Logger2 log = Logger2.LogFactory.create();
    @Inject
    private Application application;
    @Inject
    private UiRegionRegistry regionManager;
    @Inject
    private GracePeriodMonitor gracePeriodMonitor;
    @Inject
    private Provider<SessionConfig> settingsProvider;
    @Inject
    private StartupTasks startupTasks;
    @Inject
    private ScheduledExecutorService scheduler;
    @Inject
    private Provider<InstitutionSettings> accountProvider;
    @Inject
    private ActivityTracker activityTracker;
    /**
     * Public flag that blocks the zero-timeout restart in checkRootAndLock and setKeyguardLocked
     * while true. The lifecycle callback in setUpApp clears it whenever any activity starts, and
     * no shown code sets it.
     */
    public boolean activityInFlight;
    @Inject
    private SyncScheduler startupQueue;
    @Inject
    private Provider<ServerClock> authProvider;
    @Inject
    private Provider<MemberState> sessionTimerProvider;

    @Inject
    private AuthComponent authSession;

    /**
     * Futures waiting for an authorization outcome; failPendingAuth completes every one with
     * FAILED and empties the collection.
     */
    public final Collection<com.google.common.util.concurrent.SettableFuture<AuthorizationResult>> pendingAuthFutures = CollectionUtils2.newWeakHashSet();
    /**
     * No shown code removes entries, so a task added once is run again by every later
     * runResumeTasks or runLoginTasks call.
     */
    private final List<Runnable> resumeTasks = new ArrayList<Runnable>();
    private final List<Runnable> loginTasks = new ArrayList<Runnable>();
    /**
     * Set only through setKeyguardLocked; while true, none of the three restart paths restarts the
     * app.
     */
    private boolean keyguardLocked;

    @Inject
    private LocationTracker locationProvider;
    @Inject
    private CallTracker serviceInitializer;
    @Inject
    private Provider<LoginController> loginProvider;
    @Inject
    private FeatureSettingsListener widgetRegistry;
    @Inject
    private ForeSeeSurveyManager pushRegistrar;
    @Inject
    private Executor executor;
    @Inject
    private HttpClientService httpConfig;
    @Inject
    private AnalyticsTracker analyticsTracker;
    @Inject
    private Provider<BamRequestBuilder> bamProvider;

    @Inject
    private AppStartup() {
    }

    /**
     * Class.forName runs the static initializers of AppState and ResourceConstants, which is why
     * this method declares ClassNotFoundException. After that it flushes the queue's pending work,
     * fills the device headers and initializes AppContextHolder.
     */
    void initialize() throws ClassNotFoundException {
        // Force AppState and ResourceConstants to initialize.
        Class.forName(AppState.class.getName());
        Class.forName(ResourceConstants.class.getName());
        startupQueue.flushPending();
        updateDeviceHeaders();
        AppContextHolder.init();
    }

    /**
     * Each call overwrites the same keys, so calling it from both initialize and setUpApp only
     * refreshes the values.
     */
    public void updateDeviceHeaders() {
        requestHeaders.put("X-AppVersion", "4.42.61");
        requestHeaders.put("X-DeviceManufacturer", Build.MANUFACTURER);
        requestHeaders.put("X-DeviceMake", Build.BRAND);
        requestHeaders.put("X-DeviceModel", Build.MODEL);
        requestHeaders.put("X-DeviceOsName", Build.VERSION.CODENAME);
        requestHeaders.put("X-DeviceOsVersion", Build.VERSION.RELEASE);
        requestHeaders.put("UserAgent", ResourceUtils.userAgent);
        // The Bluetooth name is read in its own try block, so a failure is only logged and the
        // seven headers above stay set.
        try {
            requestHeaders.put("BluetoothName", Settings.Secure.getString(application.getContentResolver(), "bluetooth_name"));
        }
        catch(Throwable e) {
            log.error(e);
        }
    }

    /** Prepare the app for use.  */
    void setUpApp() {
        // Install a default cookie manager.
        CookieHandler.setDefault(new CookieManager());
        updateDeviceHeaders();

        AppContextHolder.setup();

        // Steps below are queued in this order and the queue is started by startupQueue.start()
        // further down; three more steps are queued after that call.
        startupQueue.runWhenReady(this::applyUserPreferences);

        // Initialize biometric keys and check if biometric is still supported. If not then disable biometric.
        startupQueue.runWhenReady(AppStartup::setUpBiometrics);

        startupQueue.runWhenReady(AppStartup::initServices);

        // Initialize the JavaScript account formatter templates.
        startupQueue.runWhenReady(JavaScriptAccountFormatter::loadTemplates);

        // Hands the configured URL to the executor, so saving settings and preflighting the URL do
        // not run on the queue's thread.
        startupQueue.runWhenReady(this::loadStartupData);

        // If login is required, show the login screen.
        startupQueue.runWhenReady(this::startOptionalModule);

        // Load the feature settings.
        startupQueue.runWhenReady(this::restoreUserState);

        // Set up location updates.
        startupQueue.runWhenReady(locationHeaderUpdater);
        // Location updates from now on rewrite the latitude and longitude headers, while the
        // queued locationHeaderUpdater is what turns listening on.
        registerLocationListener();

        // Runs before scheduleUiSetup is queued, which later calls startupTasks.runTasks on the
        // main thread.
        startupTasks.initialize();

        // Run the startup tasks on the main thread.
        startupQueue.runWhenReady(this::scheduleUiSetup);

        // Start background synchronization.
        startupQueue.runWhenReady(this::startBackgroundSync);

        // Sets Firebase performance collection from the institution config; nothing is changed
        // when the Firebase flag is off.
        startupQueue.runWhenReady(this::applyDisplayPreference);

        // Start the ForeSee survey manager.
        startupQueue.runWhenReady(this::startPushRegistration);

        // Initialize Nuance Messaging for Mobile SDK
        startupQueue.runWhenReady(NuanceMessagingManager::initialize2);

        // Configure card hub
        startupQueue.runWhenReady(this::configureCardHub);

        // Called directly instead of queued, so it does not wait for startupQueue.
        VisaMlcSettingsStore.autoStartIfSettingsSaved(application);

        // On screen off, time spent since the last screen-on is added to lastLoginMillis, but only
        // for an authenticated session whose timer was stamped. For example, screen-on at 10000 ms
        // elapsed and screen-off at 25000 ms adds 15000. APP_CLOSE is then logged, and with the
        // app in the foreground and the keyguard not locked, a zero idle timeout restarts the app.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (authSession.isAuthenticated() && sessionTimerProvider.get().initializedAtElapsed > 0) {
                    sessionTimerProvider.get().lastLoginMillis += (SystemClock.elapsedRealtime() - sessionTimerProvider.get().initializedAtElapsed);
                }
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.APP_CLOSE).put(AnalyticsMetaField.SCREEN, "APP").put(AnalyticsMetaField.ACTION, "TO_BACKGROUND"));
                if (AppContextHolder.isForeground() && !keyguardLocked) {
                    // firstNonNull treats a null timeout as 0, so a missing setting also leads to
                    // a restart.
                    if (NumberUtils.INTEGER_ZERO.equals(LangUtils.firstNonNull(settingsProvider.get().idleTimeoutMinutes, 0))) {
                        RootActivity.restartApp();
                    }
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Stamps initializedAtElapsed for authenticated sessions; the screen-off receiver measures
        // from this stamp.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (authSession.isAuthenticated()) {
                    sessionTimerProvider.get().initializedAtElapsed = SystemClock.elapsedRealtime();
                }
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.APP_OPEN).put(AnalyticsMetaField.SCREEN, "APP").put(AnalyticsMetaField.ACTION, "TO_FOREGROUND"));
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // When the tracker reports idle, the zero-timeout restart check runs.
        activityTracker.addIdleCallback(this::checkRootAndLock);
        regionManager.registerContextListeners();
        // Every region change is logged as an analytics screen; the debug listener is added only
        // in debuggable builds.
        regionManager.addRegionListener(AppStartup::trackRegion);
        if(MfmApplication.DebugFlags.debuggable) {
            regionManager.addRegionListener(new DebugActivity.RegionChangeListener());
        }
        DebugActivity.setVideoEnabled(ResourceConstants.webViewDebugEnabled);

        // Each created fragment is checked by ContextListener, which may hide the keyboard.
        FragmentRecords.addCreateCallback(new ContextListener());
        gracePeriodMonitor.start();

        // The tracker is registered before the flush callback is added, so analytics are flushed
        // on each idle callback.
        activityTracker.register();
        activityTracker.addIdleCallback((Runnable)Analytics2::flush);

        WebViewHelper.applyContextLeakWorkaround();
        // Starting any activity clears activityInFlight, which re-enables the zero-timeout restart
        // checks.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                activityInFlight = false;
            }
        });

        startupQueue.start();

        // Make sure we always wipe the browser data if the app dies unexpectedly.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex)->{
            handleUncaughtException(handler, thread, ex);
        });

        // Make sure all our cookies are cleaned up.
        AndroidUtils.clearCookies();

        serviceInitializer.scheduleCleanup();

        // Preload the members injectors of classes with injection points.
        executor.execute(AppStartup::injectAnnotatedClasses);

        // Initialize analytics
        startupQueue.runWhenReady(this::startAnalytics);
        // Queued after startupQueue.start(), as is initBamSdk below.
        startupQueue.runWhenReady(this::initAppConfig);
        startupQueue.runWhenReady(this::initBamSdk);
    }

    /**
     * The HTTP cache is cleared on every startup. The offline mode and URL are applied only when
     * the Imperva flag is on.
     */
    private void applyUserPreferences() {
        SessionConfig sessionConfig = settingsProvider.get();
        httpConfig.clearCache();
        if (ResourceConstants.impervaSdkEnabled) {
            httpConfig.setOffline(sessionConfig.offline, sessionConfig.offlineUrl.value);
        }
    }

    /**
     * Acts only when the controller is a KeyStoreBiometricBase, and other implementations are left
     * as they are. A supported device with an enabled user keeps the lifecycle registration;
     * otherwise it is unregistered and every biometric user is disabled.
     */
    private static void setUpBiometrics() {
        BiometricFeatureController biometricFeatureController = ResourceUtils.injector.getInstance(BiometricFeatureController.class);
        if (biometricFeatureController instanceof KeyStoreBiometricBase) {
            KeyStoreBiometricBase keyStoreBiometricBase = (KeyStoreBiometricBase) biometricFeatureController;

            if (biometricFeatureController.isSupported() && biometricFeatureController.hasEnabledUser()) {
                keyStoreBiometricBase.registerLifecycle();
            } else {
                keyStoreBiometricBase.unregisterLifecycle();
                biometricFeatureController.disableAll();
            }
        }
    }

    /**
     * Obtains PopUpNotifier from the injector and asks it to fetch and show notifications.
     */
    private static void initServices() {
        ResourceUtils.injector.getInstance(PopUpNotifier.class).fetchAndShow();
    }

    /**
     * A null config URL skips the work entirely.
     */
    private void loadStartupData() {
        String configUrl = accountProvider.get().config.configUrl;
        if (configUrl != null) {
            executor.execute(() -> applyConfig(configUrl));
        }
    }

    /**
     * Runs on the executor; settings are saved before the URL is preflighted.
     */
    private void applyConfig(String configUrl) {
        // Save any changes created.
        httpConfig.getSettings().save();
        MfmUtils.preflightUrl(configUrl);
    }

    /**
     * The login screen is shown only when the institution config requires login.
     */
    private void startOptionalModule() {
        if (accountProvider.get().config.loginRequired) {
            loginProvider.get().showLogin();
        }
    }

    /**
     * Loads the feature registry from the menu root and locations, passes all of its settings to
     * widgetRegistry, and then sets the web app region from the configured name.
     */
    private void restoreUserState() {
        InstitutionSettings institutionSettings = accountProvider.get();

        FeatureSettingsRegistry featureSettingsRegistry = ResourceUtils.injector.getInstance(FeatureSettingsRegistry.class);
        featureSettingsRegistry.load(institutionSettings.menuRoot, institutionSettings.locations);
        widgetRegistry.applySettings(featureSettingsRegistry.featureSettings.values());

        UiRegionRegistry.webAppRegion(institutionSettings.config.webAppName);
    }

    /**
     * Schedules UI setup to happen on the main thread.
     */
    private void scheduleUiSetup() {
        // The queued step only posts, so runTasks always runs on the main thread whatever thread
        // the queue uses.
        AndroidUtils.postToMainThread(this::runStartupTasks);
    }

    /**
     * Perform tasks that must be run on the main thread.
     */
    private void runStartupTasks() {
        startupTasks.runTasks();
    }

    /**
     * Runs the background sync on the executor.
     */
    private void startBackgroundSync() {
        executor.execute(this::performBackgroundSync);
    }

    /**
     * Implementation of the background sync task.  Run on the background thread.
     */
    private void performBackgroundSync() {
        // Saving comes first; if it throws, the server time refresh is skipped and the error is
        // only logged.
        try {
            httpConfig.getSettings().save();
            authProvider.get().refreshServerTime();
        }
        catch(Throwable e) {
            log.error(e);
        }
    }

    /**
     * Enables performance data collection if configured.
     */
    private void applyDisplayPreference() {
        if(ResourceConstants.firebasePerformanceMonitoringEnabled) {
            PerformanceMonitor.setCollectionEnabled(accountProvider.get().config.performanceCollectionEnabled);
        }
    }

    private void startPushRegistration() {
        pushRegistrar.startForeSee();
    }

    /**
     * Card hub parameters are built from the institution config only when CardhubConfigs reports
     * it is available.
     */
    private void configureCardHub() {
        if (CardhubConfigs.isAvailable()) {
            InstitutionSettings institutionSettings = accountProvider.get();
            NativeSdks.ondotCardhubSdk.deepLinkHandler.onParams(CardhubConfigs.toConfigMap(institutionSettings.config));
        }
    }

    /**
     * Restarts the app if the idle timeout is zero and nothing else keeps the session open.
     */
    private void checkRootAndLock() {
        // A restart happens only with a null or zero idle timeout, no activity in flight and the
        // keyguard unlocked. For example, a null timeout with both flags false restarts the app,
        // while a timeout of 5 never does from here.
        if (NumberUtils.INTEGER_ZERO.equals(LangUtils.firstNonNull(settingsProvider.get().idleTimeoutMinutes, 0))
                && !activityInFlight && !keyguardLocked) {
            RootActivity.restartApp();
        }
    }

    /**
     * Logs the region name as the current analytics screen.
     */
    private static void trackRegion(UiRegion region) {
        Analytics2.logScreen(region.name);
    }

    /** Clears the browser data, then passes the exception to the previous handler. */
    private static void handleUncaughtException(Thread.UncaughtExceptionHandler handler,
                                                Thread thread,
                                                Throwable ex) {
        // If we crash, flush the browser data.
        AndroidUtils.clearAllBrowserData();
        // Also notify any crash handlers in place.
        if (handler != null) {
            // With no previous handler, the exception goes no further after the browser data is
            // cleared.
            handler.uncaughtException(thread, ex);
        }
    }

    /** Loads classes with RoboGuice annotations so that RoboGuice can add their injection points. */
    private static void injectAnnotatedClasses() {
        // Runs on the executor and asks the injector for a members injector of each class found,
        // so those injectors exist before first use.
        Set<String> injectedClasses =
            new AnnotationDatabaseFinder(new String[]{"", "roboguice"})
                .getClassesContainingInjectionPointsSet();

        for (String className : injectedClasses) {
            String simpleName;
            // This class name is always skipped.
            if (className.equals("com.google.android.maps.MapActivity")) {
                continue;
            }
            // Takes the text after the last dot, for example com.a.SherlockFragmentActivity gives
            // SherlockFragmentActivity, which the check below skips.
            simpleName = StringUtils.substringAfterLast(className, ".");
            // Skip the Sherlock and Robo base activities.
            if ((simpleName.startsWith("Sherlock") || simpleName.startsWith("Robo"))
                && simpleName.endsWith("Activity")){
                continue;
            }

            try {
                // A class that fails to load or inject is logged at warn level, and the loop moves
                // on to the next one.
                Class<?> bridge = Class.forName(className);
                ResourceUtils.injector.getMembersInjector(bridge);
            }
            catch (Throwable ex) {
                // Go on. At least the rest isn't broken.
                log.warn(ex);
            }
        }
    }

    private void startAnalytics() {
        analyticsTracker.start();
    }

    /**
     * Check core preference and initialize flags.
     */
    private void initAppConfig() {
        // MfmApp.eltenixEnabled holds the institution id the switch was last read for. A different
        // or first id resets eltenixTurnedOn to null, so the switch is read again and
        // EltenixManager is initialized once per institution. A repeated call with the same id
        // does nothing.
        SessionConfig sessionConfig = settingsProvider.get();
        if (MfmApp.eltenixEnabled == null || !MfmApp.eltenixEnabled.equals(sessionConfig.institutionId)) {
            MfmApp.eltenixEnabled = sessionConfig.institutionId;
            MfmApp.eltenixTurnedOn = null;
        }
        if (MfmApp.eltenixTurnedOn == null) {
            // EltenixManager is initialized only when the switch is first read for the current
            // institution.
            MfmApp.eltenixTurnedOn = sessionConfig.eltenixConfig.value;
            ResourceUtils.injector.getInstance(EltenixManager.class).initialize();
        }
    }

    private void initBamSdk() {
        SessionConfig sessionConfig = settingsProvider.get();
        // Initializes the BAM SDK and sets the builder's tenant and URL from the session config
        // only when BAM is enabled.
        if (BamStatuses.isBamEnabled()) {
            BamRequestBuilder.initializeSdk(application);
            bamProvider.get()
                    .withTenantId(sessionConfig.bamConfig.tenantId)
                    .withUrl(sessionConfig.bamConfig.url);
        }
    }

    /**
     * After an unlock, if no activity has resumed, the same zero-timeout restart check as
     * checkRootAndLock runs; locking never restarts.
     */
    public void setKeyguardLocked(boolean value) {
        this.keyguardLocked = value;
        if (!activityTracker.hasResumed() && !keyguardLocked) {
            if (NumberUtils.INTEGER_ZERO.equals(LangUtils.firstNonNull(settingsProvider.get().idleTimeoutMinutes, 0))
                    && !activityInFlight && !keyguardLocked) {
                RootActivity.restartApp();
            }
        }
    }

    /**
     * Futures that are already complete keep their value, because Guava's set has no effect on
     * them. Clearing afterwards means later calls do not touch these futures again.
     */
    public void failPendingAuth() {
        for (com.google.common.util.concurrent.SettableFuture<AuthorizationResult> future : pendingAuthFutures) {
            future.set(AuthorizationResult.FAILED);
        }
        pendingAuthFutures.clear();
    }

    /**
     * Adds a task that runs on application resume, in the order added.
     *
     * @param runnable The task to run on resume.
     */
    public void addResumeTask(Runnable runnable) {
        resumeTasks.add(runnable);
    }

    /**
     * Runs all resume tasks in the order they were added.
     */
    void runResumeTasks() {
        LangUtils.runAll(resumeTasks);
    }

    public void addLoginTask(Runnable runnable) {
        loginTasks.add(runnable);
    }

    /**
     * When not authenticated, nothing runs and the tasks stay queued for a later call.
     */
    public void runLoginTasks() {
        if (authSession.isAuthenticated()) {
            LangUtils.runAll(loginTasks);
        }
    }

    /** Plug the HTTP configuration into the location updates. */
    private void registerLocationListener() {
        locationProvider.addHandler(location -> updateLocationHeaders(location));
    }

    /**
     * A null location or disabled location setting writes blank values, so both header keys stay
     * present.
     */
    private void updateLocationHeaders(android.location.Location location) {
        if (location != null && settingsProvider.get().locationEnabled) {
            requestHeaders.put("X-Longitude", String.valueOf(location.getLongitude()));
            requestHeaders.put("X-Latitude", String.valueOf(location.getLatitude()));
        }
        else {
            requestHeaders.put("X-Longitude", "");
            requestHeaders.put("X-Latitude", "");
        }
    }

    /**
     * Shared header map filled by updateDeviceHeaders and the location code; keys are the header
     * names.
     */
    final Map<String, String> requestHeaders = new HashMap<>();

    /**
     * When location is enabled and listening fails to start, this runnable reschedules itself 5
     * seconds later and keeps doing so until startListening returns true. A thrown exception is
     * logged at debug level and not retried. With location disabled, it blanks both location
     * headers.
     */
    private final Runnable locationHeaderUpdater = new Runnable() {
        public void run() {
            if (settingsProvider.get().locationEnabled) {
                try {
                    if (!locationProvider.startListening()) {
                        // It didn't successfully turn the location listeners on.
                        // Reschedule for 5 seconds from now to see if we can start listening.
                        scheduler.schedule(this, 5, TimeUnit.SECONDS);
                    }
                }
                catch (Throwable e) {
                    log.debug(e);
                }
            }
            else {
                requestHeaders.put("X-Longitude", "");
                requestHeaders.put("X-Latitude", "");
            }
        }
    };

    /**
     * True only for an authenticated session whose timer reports isDirty.
     */
    public boolean isSessionValid() {
        return authSession.isAuthenticated() && sessionTimerProvider.get().isDirty;
    }

    /** Closes the keyboard when contexts are created after a pause. */
    private static class ContextListener implements Consumer2<ScopedFragment> {
        @Override
        public void accept(ScopedFragment t) {
            refreshIfStale(t);
        }

        /**
         * A fragment never paused, or paused more than 1200 ms ago, hides the keyboard. For
         * example, paused at 10000 ms and created at 11500 ms gives 1500, which is more than 1200.
         */
        public void refreshIfStale(ScopedFragment fragment) {
            // If the screen was never paused or paused for some time, close the keyboard.
            if (fragment.getPausedAt() == null || SystemClock.elapsedRealtime() - fragment.getPausedAt() > 1200) {
                AndroidUtils.hideKeyboardOnTopActivity();
            }
        }
    }
}
