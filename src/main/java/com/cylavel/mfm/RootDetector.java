/*
 * Finds out whether the device is rooted and applies the session config's rule. In WARN mode it
 * shows a warning dialog no more often than the configured interval; in PREVENT mode it restarts
 * the app. The result is produced by a background check, and the main thread reruns the warning
 * check once an activity is attached. startRootCheck must have created the rootCheck future before
 * any path runs while rooted is still null, because performRootCheck calls methods on that future.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.mfm.analytics.FirebaseEventLogger;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class RootDetector {
    @Inject
    private Provider<InstitutionSettings> sessionProvider;
    @Inject
    private Provider<ActivityContext> contextProvider;
    @Inject
    private EltenixManager cacheRefresher;
    @Inject
    private Executor executor;
    /**
     * Captured only when a warning check has to wait for the root result; finishRootCheck uses it
     * once and then clears it.
     */
    private ActivityContext activityContext;
    private boolean warningAcknowledged;
    /**
     * Null until the check stores its result; volatile, so reads on other threads see that write.
     */
    volatile Boolean rooted;
    private volatile ResultFuture rootCheck;
    @Inject
    private RootDetector() {
    }

    public void checkRootWarning(final Runnable callback) {
        final InstitutionSettings settings = sessionProvider.get();
        final SessionConfig.HeaderConfig warningConfig = settings.config.rootedDeviceConfig;
        // the warning is shown at most once per configured number of days
        if (warningAcknowledged ||
                warningConfig == null ||
                !"WARN".equalsIgnoreCase(warningConfig.mode) ||
                settings.rootedWarningLastShownTime != 0 && (System.currentTimeMillis() - settings.rootedWarningLastShownTime) / 86400000L < warningConfig.intervalDays.intValue()) {
            LangUtils.runIfPresent(callback);
        } else if (rooted == null) {
            activityContext = contextProvider.get();
            runRootCheckAsync(callback);
        } else if (rooted) {
            final CharSequence continueLabel = ResourceUtils.getText(R.string.buttonContinue);
            new DialogBuilder() {
                @Override
                protected void onResult(Object id) {
                    // Compared by identity with the label given to addButton, so only that button
                    // records the acknowledgement and the shown time; the callback runs either
                    // way.
                    if (id == continueLabel) {
                        warningAcknowledged = true;
                        settings.rootedWarningLastShownTime = System.currentTimeMillis();
                        // Refreshes so that the new last-shown time gets saved.
                        cacheRefresher.refresh();
                    }
                    LangUtils.runIfPresent(callback);
                }
            }
                    .setTitle2(ResourceUtils.getText(R.string.rootedDeviceWarningTitle))
                    .setMessage(ResourceUtils.getText(R.string.rootedDeviceMessage))
                    .addButton(continueLabel)
                    .setSkipBackHandling()
                    .show();
        } else {
            LangUtils.runIfPresent(callback);
        }
    }

    public void startRootCheck() {
        // A non-null future means the check was already started, so later calls do nothing.
        if (rootCheck == null) {
            rootCheck = new ResourceLoader() {
                @Override
                protected void onLoadBody() {
                    // The result is also recorded as a yes/no analytics user property.
                    rooted = AndroidUtils.isDeviceRooted();
                    FirebaseEventLogger.setUserProperty2("jailbroken", MfmUtils.booleanToYesNo(rooted));
                }
            }.getOrLoad();
        }
    }

    void enforceRootPolicy() {
        final SessionConfig.HeaderConfig warningConfig = sessionProvider.get().config.rootedDeviceConfig;
        // With PREVENT and an unknown result, a background wait starts with no callback;
        // finishRootCheck calls this again once the result is known.
        if (warningConfig != null && "PREVENT".equalsIgnoreCase(warningConfig.mode))
            if (rooted == null)
                runRootCheckAsync(null);
            else if (rooted)
                RootActivity.restartApp();
    }

    boolean isRootBlocked() {
        final SessionConfig.HeaderConfig warningConfig = sessionProvider.get().config.rootedDeviceConfig;
        // A null config, an unknown result or any mode other than PREVENT gives false.
        return rooted != null && rooted && warningConfig != null && "PREVENT".equalsIgnoreCase(warningConfig.mode);
    }

    private void runRootCheckAsync(final Runnable callback) {
        executor.execute(() -> performRootCheck(callback));
    }

    private void performRootCheck(final Runnable callback) {
        // Waits on this executor thread for the check to finish, then hands over to the main
        // thread.
        if (!rootCheck.isDone())
            rootCheck.get();
        AndroidUtils.postToMainThread(() -> finishRootCheck(callback));
    }

    private void finishRootCheck(Runnable callback) {
        if (rooted != null) {
            // Only the warning path sets activityContext, so a wait started from enforceRootPolicy
            // skips the warning rerun.
            if (activityContext != null) {
                activityContext.runWhenAttached(() -> proceedAfterRoot(callback));
                // Cleared so that a later background completion doesn't rerun the warning check
                // again.
                activityContext = null;
            }

            // Applied whenever the result is known, so a PREVENT config restarts a rooted app
            // after either path.
            enforceRootPolicy();
        }
    }

    private void proceedAfterRoot(Runnable callback) {
        checkRootWarning(callback);
    }

    private Boolean getRootedFlag() {
        return rooted;
    }

    public Supplier<Boolean> rootedSupplier() {
        // The lambda reads the field on each get, so it reports the current value, including null
        // before the check finishes.
        return () -> getRootedFlag();
    }

    public ResultFuture getRootCheck() {
        return rootCheck;
    }
}
