/*
 * Stamps analytics events with session data, timing, device state and a server-time conversion
 * before any sink sees them. enrichWithSession reads the current session and member token itself,
 * while enrich takes them from the caller, as logLogin does. The constants are shared screen,
 * action and result values, plus the method codes that logLogin switches on.
 */
package com.cylavel.mfm.analytics;

import android.os.SystemClock;

import com.cylavel.mfm.RootDetector;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.NullableValueHolder;
import com.cylavel.mfm.auth.ServerClock;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class EventEnricher {
    public static final String BIOMETRICS_AUTH_CANCELED_RESULT = "BIOMETRICS_AUTH_CANCELED";
    public static final String SYSTEM_CANCEL_RESULT = "SYSTEM_CANCEL";
    public static final String FINGERPRINT_NOT_AVAILABLE_RESULT = "FINGERPRINT_NOT_AVAILABLE";
    public static final String FINGERPRINT_NOT_ENROLLED_RESULT = "FINGERPRINT_NOT_ENROLLED";
    public static final String UNKNOWN_FINGERPRINT_RESULT = "UNKNOWN_RESULT_CODE";
    public static final String UNKNOWN_RESULT = "UNKNOWN_RESULT_CODE";
    public static final String ENABLED_STATE = "ENABLED";
    public static final String DISABLED_STATE = "DISABLED";
    public static final String POPUP_FINGERPRINT_ENABLING_TYPE = "POPUP_FINGERPRINT_ENABLING";
    public static final String POPUP_UNIVERSAL_BIOMETRIC_TYPE = "POPUP_UNIVERSAL_BIOMETRIC";
    public static final String BUTTON_CANCEL_TYPE = "BUTTON_CANCEL";
    public static final String SUCCESS_RESULT = "SUCCESS";
    static final String LOGIN_AUTH_TYPE = "LOGIN_AUTH";
    static final String LOGIN_SAVED_PASSWORD_TYPE = "LOGIN_SAVEDPASSWORD";
    /**
     * Login method codes read by Analytics2.logLogin: -1 for manual, 1 for fingerprint, 2 for
     * universal biometric.
     */
    public static final int NO_METHOD = -1;
    public static final int FINGERPRINT_METHOD = 1;
    public static final int UNIVERSAL_BIOMETRIC_METHOD = 2;
    public static final String LOGOUT_TYPE = "LOGOUT";
    public static final String ADV_BIOMETRIC_TYPE = "ADV_BIOMETRIC";
    public static final String ADV_FINGERPRINT_TYPE = "ADV_FINGERPRINT";
    public static final String ADV_UNIVERSAL_BIOMETRIC_TYPE = "ADV_UNIVERSAL_BIOMETRIC";
    public static final String ADV_SETTINGS_TYPE = "ADV_SETTINGS";
    public static final String ENABLED_SETTING = "ENABLED";
    public static final String DISABLED_SETTING = "DISABLED";
    public static final String ENROLL_FINGERSCAN_TYPE = "ENROLL_FINGERSCAN";
    public static final String ENROLL_BIOMETRICSCAN_TYPE = "ENROLL_BIOMETRICSCAN";
    public static final String AUTH_FINGERSCAN_TYPE = "AUTH_FINGERSCAN";
    public static final String AUTH_BIOMETRICSCAN_TYPE = "AUTH_BIOMETRICSCAN";
    public static final String DISABLE_FINGERSCAN_TYPE = "DISABLE_FINGERSCAN";
    public static final String DISABLE_UNIVERSAL_BIOMETRIC_TYPE = "DISABLE_UNIVERSAL_BIOMETRIC";
    public static final String AUTOLOGIN_TYPE = "AUTOLOGIN";
    public static final String ZERO_CODE = "0";
    public static final String SUCCESS_STATUS = "SUCCESS";
    public static final String USER_CANCEL_RESULT = "USER_CANCEL";
    public static final String AUTHENTICATION_FAILED_RESULT = "AUTHENTICATION_FAILED";
    public static final String BIOMETRICS_AUTH_COMPLETED_RESULT = "BIOMETRICS_AUTH_COMPLETED";
    public static final String BIOMETRICS_AUTH_FAILED_RESULT = "BIOMETRICS_AUTH_FAILED";

    /**
     * The providers are called on each enrichment, so every event gets the instance current at
     * that moment.
     */
    @Inject
    private Provider<NullableValueHolder> sessionProvider;
    @Inject
    private AuthComponent authState;
    @Inject
    private Provider<MemberCredentials> tokenProvider;
    @Inject
    private Provider<SessionDurationFunction> durationCalculatorProvider;
    @Inject
    private Provider<ServerClock> serverTimeProvider;
    @Inject
    private RootDetector deviceInfo;

    @Inject
    private EventEnricher() {}

    AnalyticsMetaEvent enrich(String session, String formerToken, AnalyticsMetaEvent event) {
        // SystemClock.elapsedRealtime gives milliseconds since boot, including deep sleep.
        // rootedSupplier() and the duration provider's get() are evaluated now, while their get
        // and apply run whenever populate calls them.
        return event.populate(session,
                formerToken,
                SystemClock.elapsedRealtime(),
                deviceInfo.rootedSupplier()::get,
                durationCalculatorProvider.get()::apply,
                this::toServerTime);
    }

    /**
     * Converts a local time in milliseconds through the current ServerClock.
     */
    private Long toServerTime(Long time) {
        return serverTimeProvider.get().toServerTimeMillis(time);
    }

    AnalyticsMetaEvent enrichWithSession(AnalyticsMetaEvent event) {
        // The member token is passed only when the user is authenticated; otherwise formerToken is
        // null.
        return enrich(sessionProvider.get().value,
                      authState.isAuthenticated() ? tokenProvider.get().getMemberToken() : null,
                      event);
    }
}
