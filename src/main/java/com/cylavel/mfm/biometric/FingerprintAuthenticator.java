/*
 * Wraps the Spass fingerprint SDK in the FingerprintBiometricBase contract. A static probe decides
 * once whether the device offers the scanner. Enrollment asks the user to register a finger and
 * then hands off to the base enroll flow. Authentication shows the SDK identify dialog and reports
 * the outcome to a FingerprintServiceListener. The spassFingerprint field tracks one identify
 * session at a time; starting a new authentication while one is open cancels it and retries on the
 * next main-thread turn, and every finished authentication is logged to Analytics2 under the
 * ADV_FINGERPRINT screen.
 */
package com.cylavel.mfm.biometric;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;

/**
 * Fingerprint authentication using the Samsung Pass fingerprint scanner.
 */
public class FingerprintAuthenticator extends FingerprintBiometricBase {
    private final static Logger2 logger = Logger2.Companion.create();

    /**
     * Result of the one-time SDK probe below; isAvailable requires both this flag and the base
     * class check.
     */
    private static final boolean hasFingerprintFeature;

    /**
     * Whether the identify dialog may be given a title; authenticateWith calls setDialogTitle only
     * when this is true.
     */
    private static final boolean supportsDialogTitle;

    static {
        // Both flags are computed once, at class load. They stay false when ResourceConstants
        // disables fingerprint support, or when any Throwable (an Error included) escapes the SDK
        // setup; that failure is only logged.
        boolean feature = false, dialogFeature = false;
        if (ResourceConstants.fingerprintEnabled) {
            try {
                com.samsung.android.sdk.a pass = new Spass();
                pass.initialize(AppContextHolder.app);
                feature = pass.isFeatureEnabled(0);
                dialogFeature = pass.isFeatureEnabled(2);
            } catch (Throwable e) {
                logger.error(e);
            }
        }
        hasFingerprintFeature = feature;
        supportsDialogTitle = dialogFeature;
    }

    @Override
    void runSafely(Runnable r) {
        // When MfmApp flags a newly enrolled fingerprint, the caller's runnable is dropped and
        // clearKeyAndLock runs in its place; authorize() is what clears that flag.
        if (MfmApp.newFingerprintEnrolled) {
            r = this::clearKeyAndLock;
        }
        LangUtils.runIfPresent(r);
    }

    @Override
    public boolean isAvailable() {
        return hasFingerprintFeature && super.isAvailable();
    }

    @Override
    public boolean requiresUnlock() {
        // Asks the SDK afresh on each call whether any finger is registered on the device, through
        // the application context rather than an activity.
        return new SpassFingerprint(AppContextHolder.app).hasRegisteredFinger();
    }

    @Override
    protected void startEnrollment
            (
                    final UserProfile userProfile,
                    final Runnable successCallback,
                    final Runnable failCallback,
                    final Runnable cancelCallback
            ) {

        final EnhancedActivity activity = ResourceUtils.currentActivity();
        // The activity's ActivityContext is captured here so the steps after registration go
        // through its runWhenAttached rather than through the activity object itself.
        final ActivityContext context = activity.getState();

        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN,        "ADV_FINGERPRINT")
                .put(AnalyticsMetaField.ACTION,        "ENROLL_FINGERSCAN")
                .put(AnalyticsMetaField.RESULT_KEY,    "FINGERPRINT_NOT_ENROLLED"));

        final SpassFingerprint mSpassFingerprint = new SpassFingerprint(activity);
        // registerFinger opens the SDK registration flow; its callback checks again whether a
        // finger is registered rather than assuming the user completed registration.
        mSpassFingerprint.registerFinger(
                activity,
                ()-> checkRegisteredFinger(
                        mSpassFingerprint,
                        context,
                        userProfile,
                        successCallback,
                        failCallback,
                        cancelCallback
                        )
        );

    }

    private void checkRegisteredFinger(
            final SpassFingerprint mSpassFingerprint,
            final ActivityContext context,
            final UserProfile userProfile,
            final Runnable successCallback,
            final Runnable failCallback,
            final Runnable cancelCallback
    ) {
        // If a finger is now registered, the base enroll flow runs with the same callbacks.
        // Otherwise only failCallback runs, so leaving registration without adding a finger counts
        // as a failure, not a cancel.
        if (mSpassFingerprint.hasRegisteredFinger()) {
            context.runWhenAttached(
                    () -> runEnrollment(
                            userProfile,
                            successCallback,
                            failCallback,
                            cancelCallback
                    )
            );
        }
        else {
            context.runWhenAttached(failCallback);
        }

    }


    private void runEnrollment
            (
                    UserProfile userProfile,
                    Runnable successCallback,
                    final Runnable failCallback,
                    final Runnable cancelCallback
            ) {
            enroll(
                    userProfile,
                    successCallback,
                    failCallback,
                    cancelCallback
            );
        }

    /**
     * The identify session currently open, or null. It is set when a dialog starts and cleared in
     * onFinished or when authenticateWith cancels it.
     */
    private SpassFingerprint spassFingerprint;

    @Override
    protected void authenticateWith(String message, final String actionName, final FingerprintServiceListener listener)
    {
        // An open session is cancelled and the restart is posted to the main thread rather than
        // run inline. If cancelIdentify throws, the error is logged and a new session starts at
        // once below.
        if (spassFingerprint != null)
            try {
                spassFingerprint.cancelIdentify();
                spassFingerprint = null;
                // Restart the identification on the next main thread iteration
                AndroidUtils.postToMainThread(
                        ()-> retryAuthenticate(
                                message,
                                actionName,
                                listener
                        )
                );
                return;
            }
            catch (Throwable e) {
                logger.error(e);
            }

        spassFingerprint = new SpassFingerprint(ResourceUtils.currentActivity());

        if (supportsDialogTitle)
            spassFingerprint.setDialogTitle(message, 0);

        spassFingerprint.startIdentifyWithDialog(AppContextHolder.app, new SpassFingerprint.IdentifyListener() {
            // Counts onStarted calls not yet matched by onFinished. For example, three onStarted
            // calls followed by one onFinished leave 2 after the decrement, so the loop below logs
            // two AUTHENTICATION_FAILED events before the final result event.
            int startCount = 0;

            @Override public void onFinished(int eventStatus) {
                // Clearing the field first means the next authenticateWith starts straight away
                // instead of cancelling a session that has already finished.
                spassFingerprint = null;
                startCount--;
                String result;
                boolean success = false;
                // Status 0 is the only success. Statuses 4, 8 and 13 map to USER_CANCEL, 12 to
                // SYSTEM_CANCEL, 16 to AUTHENTICATION_FAILED and anything else to
                // UNKNOWN_RESULT_CODE; every non-success ends in listener.onCancel.
                switch(eventStatus) {
                    case 0:
                        result = "SUCCESS";
                        success = true;
                        break;
                    case 16:
                        // When the listener reports a lockout, one failure event is logged and the
                        // method returns early. Neither listener callback fires, and the loop for
                        // pending starts is skipped.
                        if (listener.isLockedOut()) {
                            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                    .put(AnalyticsMetaField.SCREEN,        "ADV_FINGERPRINT")
                                    .put(AnalyticsMetaField.ACTION,        actionName)
                                    .put(AnalyticsMetaField.RESULT_KEY,    "AUTHENTICATION_FAILED"));
                            return;
                        }
                        else {
                            result = "AUTHENTICATION_FAILED";
                        }
                        break;
                    case 4:
                    case 8:
                    case 13:
                        result = "USER_CANCEL";
                        break;
                    case 12:
                        result = "SYSTEM_CANCEL";
                        break;
                    default:
                        result = "UNKNOWN_RESULT_CODE";
                        break;
                }
                while (startCount > 0) {
                    Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                            .put(AnalyticsMetaField.ACTION, actionName)
                            .put(AnalyticsMetaField.RESULT_KEY, "AUTHENTICATION_FAILED"));
                    startCount--;
                }
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN,        "ADV_FINGERPRINT")
                        .put(AnalyticsMetaField.ACTION,        actionName)
                        .put(AnalyticsMetaField.RESULT_KEY,    result));
                if (success)
                    listener.onSuccess();
                else
                    listener.onCancel();
            }

            @Override
            public void onReady() {}

            @Override
            public void onCompleted() {}

            @Override
            public void onStarted() {
                startCount++;
            }
        }, false);
    }

    private void retryAuthenticate(
            String message,
            String actionName,
            FingerprintServiceListener listener
                                   )
    {
        // By the time this runs, spassFingerprint has been cleared, so this second pass starts a
        // fresh session instead of cancelling again.
        authenticateWith(
                message,
                actionName,
                listener
        );
    }

    @Override void authorize() {
        // Marks the new enrollment as handled, so runSafely stops substituting clearKeyAndLock.
        MfmApp.newFingerprintEnrolled = false;
    }
}
