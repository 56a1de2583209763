/*
 * Runs a periodic session refresh, applies settings saved as pending for version 4.42.61, and
 * holds tasks that may run only when the app is ready. start schedules monitor.refresh every five
 * minutes. migrateVersion ends by calling flushPending and then the updater, so queued tasks run
 * before it. runWhenReady and flushPending share pendingTasks, and both check isVersionSupported
 * on the provider's current state.
 */
package com.cylavel.mfm.iws;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MfmApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

public @Singleton class SyncScheduler {
    private static final Logger2 log = Logger2.LogFactory.getInstance();

    private @Inject ScheduledExecutorService executor;

    private @Inject Provider<InstitutionSettings> stateProvider;

    private @Inject EltenixManager updater;
    private @Inject SessionMonitor monitor;
    private @Inject IwsBase gate;

    private final Collection<Runnable> pendingTasks = new ArrayList<>();

    public void start() {
        // The first check runs immediately; each later run starts five minutes after the previous
        // one finishes, so slow refreshes never overlap.
        executor.scheduleWithFixedDelay(() -> runPeriodicCheck(), 0, 5, TimeUnit.MINUTES);
    }

    private void runPeriodicCheck() {
        // Catching Throwable keeps the schedule alive, because an exception escaping a
        // scheduleWithFixedDelay task cancels all later runs.
        try {
            monitor.refresh();
        } catch (Throwable e) {
            log.onError(e);
        }
    }

    public void migrateVersion() {
        InstitutionSettings state = stateProvider.get();

        // With no pending settings, nothing is migrated, and the stored version and the user
        // counters stay as they are.
        if (state.pendingIwsSettings == null) {
            return;
        }

        //pending settings saved for another version are discarded
        if (!"4.42.61".equals(state.pendingIwsSettings.versionName)) {
            state.pendingIwsSettings = null;
            return;
        }

        MfmApp.sessionManager.reloadPresets(state.pendingIwsSettings.updateMessage);

        // Read again after reloadPresets, so the remaining steps work on whatever object the
        // provider now returns.
        state = stateProvider.get();

        // Skipped when dateConfig is enabled, so in that case the counters survive even a version
        // change.
        if (!LangUtils.equalsNullSafe(MfmApp.storedVersion, "4.42.61")
                && !state.session.dateConfig.enabled) {

            //the stored version differs: reset the last user's login and rating popup counters
            MemberAccountSettings user = state.getLastLoggedUser();

            if (user != null) {
                user.firstLoginTime = 0L;
                user.loginsCount = 0;
                user.logoffsCount = 0;
                user.ratingPopupShowTime = 0L;
                user.ratingPopupRatedOrCanceled = false;
                user.ratingPopupPostponeButtonClicked = false;
            }
        }

        MfmApp.storedVersion = "4.42.61";
        // Clearing the pending settings makes a repeated call return at the first check.
        state.pendingIwsSettings = null;

        flushPending();

        updater.run();
    }

    /**
     * Every non-null task is queued. It also runs at once, but only when the app is in the
     * foreground, gate is active and the version is supported. Tasks stay in pendingTasks after
     * running, so every queued task runs again on each flushPending.
     */
    public void runWhenReady(Runnable task) {
        if (task == null) return;
        pendingTasks.add(task);

        if (AppContextHolder.isInForeground() && gate.isActive() && stateProvider.get().isVersionSupported()) {
            task.run();
        }
    }

    public void flushPending() {
        // gate is reset before the tasks run, whether or not the version is supported.
        gate.reset();

        if (stateProvider.get().isVersionSupported()) {
            LangUtils.runAllSafely(pendingTasks);
        }
    }
}
