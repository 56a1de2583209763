/*
 * Receives FingerprintManager results for one prompt, logs each outcome as an analytics event
 * under eventLabel and forwards it to an AuthCallbackListener. startAuthentication begins a scan
 * with a fresh CancellationSignal. cancelAuthentication marks the attempt cancelled, so the next
 * error is reported as onCancelled rather than onError. After each failed match the listener is
 * asked whether to stop; once it says yes, later errors are swallowed.
 */
package com.cylavel.mfm.biometric;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.service.R;

/**
 * Forwards FingerprintManager authentication results to a listener and logs them to analytics.
 */
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    /**
     * Implemented by the owning prompt; shouldStopRetrying is consulted after every failed match.
     */
    interface AuthCallbackListener {
        void onSucceeded();

        void onError(int errorCode, CharSequence errString);

        void onHelp(CharSequence helpString);

        void onCancelled();

        boolean shouldStopRetrying();
    }

    private final FingerprintManager fingerprintManager;
    private final String eventLabel;
    private final AuthCallbackListener listener;

    private CancellationSignal cancellationSignal;
    private boolean cancelled;
    /**
     * Set once the listener asks to stop and never cleared, not even by startAuthentication, so it
     * suppresses errors for the rest of this object's life.
     */
    private boolean lockedOut;

    FingerprintAuthCallback(String eventLabel, AuthCallbackListener listener) {
        this.eventLabel = eventLabel;
        fingerprintManager = AppContextHolder.application.getSystemService(FingerprintManager.class);
        this.listener = listener;
    }

    /**
     * Each call makes a new signal and clears cancelled; authenticate is called with no crypto
     * object, flags 0 and no handler.
     */
    void startAuthentication() {
        cancellationSignal = new CancellationSignal();
        cancelled = false;

        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    /**
     * The signal is dropped after cancel, so a second call, or a call before startAuthentication,
     * does nothing.
     */
    void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errCode, CharSequence errString) {
        //once the listener has asked to stop retrying, further errors are ignored
        if (lockedOut) {
            return;
        }

        // Codes 3 and 4 are logged as SYSTEM_CANCEL and reach onError unless cancelAuthentication
        // ran. Code 10 sets cancelled and shares code 5's USER_CANCEL logging. Code 5 alone yields
        // onCancelled only if cancelAuthentication already set the flag. Every other code is
        // logged as UNKNOWN_RESULT_CODE and passed on to onError.
        switch (errCode) {
            //system initiated cancel
            case 3:
            case 4:
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                        .put(AnalyticsMetaField.ACTION, eventLabel)
                        .put(AnalyticsMetaField.RESULT_KEY, "SYSTEM_CANCEL"));
                break;
            //user initiated cancel
            case 10:
                cancelled = true;
                //fall through
            case 5:
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                        .put(AnalyticsMetaField.ACTION, eventLabel)
                        .put(AnalyticsMetaField.RESULT_KEY, "USER_CANCEL"));
                break;
            default:
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                        .put(AnalyticsMetaField.ACTION, eventLabel)
                        .put(AnalyticsMetaField.RESULT_KEY, "UNKNOWN_RESULT_CODE"));
        }

        if (cancelled) {
            listener.onCancelled();
        } else {
            listener.onError(errCode, errString);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        listener.onHelp(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                .put(AnalyticsMetaField.ACTION, eventLabel)
                .put(AnalyticsMetaField.RESULT_KEY, "AUTHENTICATION_FAILED"));
        // The stop decision is taken before the not-recognized hint, so the hint is still
        // delivered on the final failure.
        if (listener.shouldStopRetrying()) {
            lockedOut = true;
        }
        listener.onHelp(ResourceUtils.getText(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, "ADV_FINGERPRINT")
                .put(AnalyticsMetaField.ACTION, eventLabel)
                .put(AnalyticsMetaField.RESULT_KEY, "SUCCESS"));
        listener.onSucceeded();
    }
}
