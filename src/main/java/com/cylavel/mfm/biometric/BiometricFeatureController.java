/*
 * Drives a biometric login feature for stored user profiles: it confirms and runs enrollment,
 * authenticates, enables and disables users, and counts failed attempts toward a lockout.
 * Subclasses supply the platform prompt through authenticateWith and startEnrollment, plus the
 * texts and flags. This class wraps each attempt in a FingerprintServiceListener that updates the
 * profile and saves through EltenixManager. That listener then runs the caller's success, cancel
 * or error runnable once the activity is attached. Every enable or disable goes through
 * setUserEnabled, which logs an analytics event and hands the profile to BiometricSettingsManager.
 * After enrollment or enabling, feature statuses go to the BiometricService from its provider and,
 * when BAM is on, to the BAM status builder.
 */
package com.cylavel.mfm.biometric;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.GracePeriodMonitor;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.bam.BamRequestBuilder;
import com.cylavel.mfm.bam.BamStatuses;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class BiometricFeatureController {
    protected static final Logger2 LOG = Logger2.LogFactory.create();

    /**
     * Session flags read by the flows. fingerprint.enrollFlow and enableFlow choose whether a
     * prompt runs first, and lockoutEnabled and lockoutThreshold govern attempt counting.
     */
    @Inject
    SessionConfig settings;
    /**
     * Source of user profiles, looked up by user key through userProfilesView.
     */
    @Inject
    InstitutionSettings dataStore;
    @Inject
    private EltenixManager persistence;
    @Inject
    private BiometricSettingsManager stateStore;
    /**
     * A Provider, so each status report takes its service from get() at that moment.
     */
    @Inject
    private Provider<BiometricService> serviceProvider;
    @Inject
    private GracePeriodMonitor lockoutController;
    @Inject
    private BamRequestBuilder analyticsTracker;

    /**
     * Delegates to the subclass's isAvailable; BiometricSettingsManager uses it to decide whether
     * a startup prompt may stay requested.
     */
    public boolean isSupported() {
        return isAvailable();
    }

    /**
     * Asks the user to confirm the enrollment and then enrolls, authenticating first when
     * {@link #requiresUnlock()} and the settings ask for it.
     *
     * @param user    the user
     * @param success run after a successful enrollment
     */
    public void enroll(UserProfile user, Runnable success, Runnable cancel, Runnable error) {
        // The dialog offers No, then Yes. onResult compares the result with the Yes label, so any
        // other result, including No, counts as a cancel.
        new DialogBuilder() {
            final CharSequence yesLabel = ResourceUtils.getString(R.string.biometricEnrollYesButton);

            {
                setTag(getEnrollName() + " Enroll Dialog");
                setTitle2(getEnrollPrompt());
                setMessage(getFeatureName());
                addButton((CharSequence) ResourceUtils.getString(R.string.biometricEnrollNoButton));
                addButton(yesLabel);
            }

            @Override
            protected void onResult(Object result) {
                if (yesLabel.equals(result)) {
                    // An exception thrown while starting the flow is logged and shown as the
                    // generic service-failure error, with cancel passed to the error dialog.
                    try {
                        runEnrollment(user, success, cancel, error);
                    } catch (Exception e) {
                        LOG.error(e.getMessage(), e);
                        showError(new ClientMessageException(ResourceUtils.getString(R.string.biometricServiceFailedError), e), cancel);
                    }
                } else {
                    // Declining logs a BUTTON_CANCEL event for the ADV_SETTINGS screen before
                    // running cancel.
                    Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(AnalyticsMetaField.SCREEN, "ADV_SETTINGS")
                            .put(AnalyticsMetaField.ACTION, getAnalyticsSource())
                            .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_CANCEL"));
                    LangUtils.runIfPresent(cancel);
                }
            }
        }.show();
    }

    /**
     * Picks one of three paths. With requiresUnlock and enrollFlow, the user authenticates first
     * and completeEnrollment runs on success. With requiresUnlock alone, enrollment completes at
     * once. Otherwise the subclass's startEnrollment takes over the callbacks. The null lockout
     * argument means failed attempts are not counted here.
     */
    private void runEnrollment(UserProfile user, Runnable success, Runnable cancel, Runnable error) {
        if (requiresUnlock()) {
            if (settings.fingerprint.enrollFlow) {
                authenticate(user.userKey, getEnrollMessage(), getEnrollTitle(), () -> completeEnrollment(user, success), cancel, error, null);
            } else {
                onEnrollSuccess(user, success);
            }
        } else {
            startEnrollment(user, success, cancel, error);
        }
    }

    private void completeEnrollment(UserProfile user, Runnable success) {
        onEnrollSuccess(user, success);
    }

    public void onSessionEnd() {
        disableOnSessionEnd();
    }

    void runSafely(Runnable task) {
        LangUtils.runIfPresent(task);
    }

    /**
     * Disables every user unless no user is enabled or the feature requires unlock. If either
     * check throws, the error is logged and the method still falls through to disableAll.
     */
    public void disableOnSessionEnd() {
        try {
            if (!hasEnabledUser()) return;
            if (requiresUnlock()) return;
        } catch (Throwable t) {
            LOG.error(t);
        }

        disableAll();
    }

    /**
     * Clears MfmApp.forceRemoveFingerprint and saves before enabling. It then marks the user
     * enabled (analytics event plus settings update), reports statuses to the service and, when
     * BAM is on, pushes the resolved biometric status. onSuccess runs only after the user closes
     * the success dialog.
     */
    void onEnrollSuccess(UserProfile user, Runnable onSuccess) {
        MfmApp.forceRemoveFingerprint = false;
        persistence.save();

        setUserEnabled(user.userKey, true);
        serviceProvider.get().reportFeatureStatuses(stateStore.getFeatureStatuses(user));
        if (BamStatuses.isBamEnabled()) {
            analyticsTracker.withBiometricStatus(BamStatuses.resolveBiometricStatus(this, user)).updateBiometricStatus(AppContextHolder.application);
        }
        showSuccessDialog(onSuccess);
    }

    private void showSuccessDialog(Runnable onSuccess) {
        new DialogBuilder() {
            @Override
            protected void onResult(Object result) {
                LangUtils.runIfPresent(onSuccess);
            }
        }
                .setTag("Biometric Success Dialog")
                .setTitle2(AndroidUtils.fromHtml(ResourceUtils.getString(R.string.biometricSuccessTitle)))
                .setMessage(ResourceUtils.getString(R.string.biometricSuccessText))
                .addOkButton()
                .show();
    }

    /**
     * Returns without calling any runnable when there is no current activity. Otherwise it
     * captures the activity's state so each outcome runnable runs via runWhenAttached, builds the
     * listener below and hands it to authenticateWith. A synchronous exception from that call
     * shows the service-failure error with cancel. Passing null for lockout turns off attempt
     * counting, as the enroll and enable flows in this class do.
     */
    public void authenticate(final String userId, final String message, final String title, Runnable success, Runnable cancel, Runnable error, Runnable lockout) {
        if (ResourceUtils.getActivity() == null) {
            return;
        }

        final ActivityContext activityContext = ResourceUtils.getActivity().getState();
        FingerprintServiceListener serviceListener = new FingerprintServiceListener() {
            @Override
            public void onSuccess() {
                // A success resets the stored failed-attempt count and saves it before running
                // success.
                dataStore.userProfilesView.get(userId).biometricFailedAttempts = 0;
                persistence.save();
                activityContext.runWhenAttached(success);
                MfmApp.clearPendingIntent();
                lockoutController.suppressCheck();
            }

            @Override
            public void onCancel() {
                activityContext.runWhenAttached(cancel);
            }

            @Override
            public void onLockedOut() {
                activityContext.runWhenAttached(error);
            }

            // When lockout is on and a lockout runnable was given, each call adds one to the
            // user's failure count. Reaching lockoutThreshold clears the user's fingerprint and
            // startup flags, zeroes the count and shows the lockout dialog. Example with threshold
            // 3: calls one and two raise the count to 1 and 2 and return false; call three raises
            // it to 3 and returns true.
            @Override
            public boolean isLockedOut() {
                if (!settings.fingerprint.lockoutEnabled) {
                    return false;
                }
                if (lockout == null) {
                    return false;
                }

                boolean toReturn = false;
                final UserProfile user = dataStore.userProfilesView.get(userId);
                if (++user.biometricFailedAttempts >= settings.fingerprint.lockoutThreshold) {
                    toReturn = true;
                }
                if (toReturn) {
                    stateStore.resetState(user);
                }
                // The count is saved on every counted call, so an increment survives even when the
                // threshold is not reached.
                persistence.save();
                if (toReturn) {
                    // lockoutController stays in the foreground state while the lockout dialog is
                    // shown and leaves it once the user dismisses the dialog.
                    lockoutController.setForeground(true);
                    activityContext.runWhenAttached(() -> showLockoutDialog(lockout));
                }
                return toReturn;
            }

            private void showLockoutDialog(Runnable lockout) {
                new DialogBuilder() {
                    @Override
                    protected void onResult(Object result) {
                        LangUtils.runIfPresent(lockout);
                        lockoutController.setForeground(false);
                    }
                }
                        .setTag("Biometric Lockout Dialog")
                        .setTitle2(AndroidUtils.fromHtml(ResourceUtils.getString(R.string.biometricLockoutTitle)))
                        .setMessage(ResourceUtils.getString(R.string.biometricLockoutText))
                        .addOkButton()
                        .show();
            }
        };

        try {
            authenticateWith(message, title, serviceListener);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            DialogBuilder.showError(new ClientMessageException(ResourceUtils.getString(R.string.biometricServiceFailedError), e), cancel);
        }
    }

    /**
     * With enableFlow on, the user authenticates first, without attempt counting, and enableNow
     * runs on success; otherwise finishEnable runs at once.
     */
    public void enableForUser(UserProfile user, Runnable success, Runnable cancel, Runnable error) {
        if (settings.fingerprint.enableFlow) {
            authenticate(user.userKey, getEnrollAction(), getEnableAction(), () -> enableNow(user, success), cancel, error, null);
        } else {
            finishEnable(user, success);
        }
    }

    private void enableNow(UserProfile user, Runnable success) {
        finishEnable(user, success);
    }

    /**
     * Sets the user's state through disableUser, which passes enabled=false to setUserEnabled. It
     * then reports feature statuses, updates BAM when it is on, and runs success.
     */
    protected void finishEnable(UserProfile user, Runnable success) {
        disableUser(user.userKey);
        serviceProvider.get().reportFeatureStatuses(stateStore.getFeatureStatuses(user));
        if (BamStatuses.isBamEnabled()) {
            analyticsTracker.withBiometricStatus(BamStatuses.resolveBiometricStatus(this, user)).updateBiometricStatus(AppContextHolder.application);
        }
        LangUtils.runIfPresent(success);
    }

    /**
     * Returns whether any stored user has biometric login enabled.
     */
    public boolean hasEnabledUser() {
        // Stops at the first enabled user; returns false when there are no stored users.
        for (UserProfile user : dataStore.getUsersByKey().values()) {
            if (isEnabledFor(user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The base version reports no user as enrolled, so BiometricSettingsManager reports AVAILABLE
     * rather than ENABLED unless a subclass overrides this.
     */
    public boolean isEnrolled(UserProfile user) {
        return false;
    }

    /**
     * Reads the profile's fingerprintEnabled flag directly.
     */
    public boolean isEnabledFor(UserProfile user) {
        return user.fingerprintEnabled;
    }

    public void disableAll() {
        // Each user gets its own analytics event and settings update via disableUser.
        for (UserProfile user : dataStore.getUsersByKey().values()) {
            disableUser(user.userKey);
        }
    }

    private void disableUser(String user) {
        setUserEnabled(user, false);
    }

    /**
     * Logs the ENABLED or DISABLED event before the change. It then lets BiometricSettingsManager
     * apply the change to the profile looked up by key, which ends in setEnrolled and a save.
     */
    private void setUserEnabled(String userId, boolean enabled) {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, getAnalyticsEvent())
                .put(AnalyticsMetaField.ACTION, enabled ? "ENABLED" : "DISABLED"));

        stateStore.applyEnrollmentState(this, dataStore.userProfilesView.get(userId), enabled);
    }

    /**
     * Starts the enroll flow of the specific service.
     */
    protected abstract void startEnrollment(UserProfile user, Runnable success, Runnable cancel, Runnable error);

    /**
     * Called back by BiometricSettingsManager.applyEnrollmentState to record the user's enrolled
     * state.
     */
    protected abstract void setEnrolled(UserProfile user, boolean enrolled);

    /**
     * Starts the authentication and reports its outcome to the listener.
     */
    protected abstract void authenticateWith(String actionLabel, String actionButton, FingerprintServiceListener listener);

    /**
     * Whether this feature is available.
     */
    public abstract boolean isAvailable();

    protected abstract String getFeatureName();
    public abstract int getLockoutThreshold();
    public abstract int getFailureLimit();

    protected abstract String getEnrollPrompt();

    protected abstract String getEnrollName();

    protected abstract String getEnrollAction();

    protected abstract String getAnalyticsEvent();

    protected abstract String getEnableAction();

    protected abstract String getAnalyticsSource();

    protected abstract String getEnrollTitle();

    protected abstract String getEnrollMessage();

    public abstract String getKeyName();

    protected abstract String getDescription();

    public abstract String getSummary();

    public abstract String getStatusKey();

    public abstract String getLabel();

    public abstract String getHelpText();

    public abstract String getErrorText();

    public abstract String getSettingName();

    public abstract String getPreferenceKey();

    public abstract int getPolicyMode();

    /**
     * When true, enrollment never reaches startEnrollment, and disableOnSessionEnd leaves users
     * enabled.
     */
    public abstract boolean requiresUnlock();
}
