/*
 * Sends analytics events and user properties to Firebase Analytics. logEvent2 copies fields chosen
 * by the event type's Firebase field list into a Bundle and logs it under the event's Firebase
 * name. It skips the call when the bundle is empty. When Firebase is switched off or the version
 * is unsupported, it writes an error log instead. The FirebaseAnalytics instance is created lazily
 * on first use from the application context, and the public constants are event and property names
 * for callers.
 */
package com.cylavel.mfm.analytics;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_KEY;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.SCREEN;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.StringUtils2;
import com.cylavel.mfm.MfmApp;

import java.util.ArrayList;
import java.util.List;

public class FirebaseEventLogger {
    public static final String SESSION_DURATION_PROPERTY = "session_duration";
    public static final String APP_AD_CLICK_EVENT = "app_ad_click";
    public static final String APP_AD_QUERY_EVENT = "app_ad_query";
    public static final String APP_AD_CLOSE_EVENT = "app_ad_close";
    public static final String VOICE_ASSISTANT_OPEN_APP_EVENT = "voice_assistant_open_app";
    public static final String VOICE_ASSISTANT_SHOW_SLICE_ACCOUNTS_EVENT = "voice_assistant_show_slice_accounts";
    public static final String VOICE_ASSISTANT_SHOW_SLICE_TRANSFER_EVENT = "voice_assistant_show_slice_transfer";
    private static final String EVENT_KEY = "event";
    private static final String SCREEN_KEY = "screen";
    /**
     * Created by firebase() on first use and reused afterwards.
     */
    private static FirebaseEventLogger.FirebaseHolder holder;
    public static final String APP_OPEN_EVENT = "app_open";
    public static final String LOGIN_EVENT = "login";
    public static final String LOGIN_OTP_EVENT = "login_otp";
    public static final String SELECT_CONTENT_EVENT = "select_content";
    public static final String QUICK_BALANCE_EVENT = "quick_balance";
    public static final String QUICK_BALANCE_ENABLED_PROPERTY = "quick_balance_enabled";
    public static final String QUICK_LOGIN_EVENT = "quick_login";
    public static final String TRANSACTION_EVENT = "transaction";
    public static final String ACH_TRANSACTION_EVENT = "ach_transaction";
    public static final String BILLPAY_TRANSACTION_EVENT = "billpay_transaction";
    public static final String M2M_TRANSACTION_EVENT = "m2m_transaction";
    public static final String RDC_TRANSACTION_EVENT = "rdc_transaction";
    public static final String PAYPAL_TRANSACTION_EVENT = "paypal_transaction";
    public static final String PAYPAL_REFUND_EVENT = "paypal_refund";
    public static final String CHECK_STOP_PAYMENT_EVENT = "check_stop_payment";
    public static final String CARD_CONTROLS_EVENT = "card_controls";
    public static final String CARD_REORDER_EVENT = "card_reorder";
    public static final String CARD_LIMITS_EVENT = "card_limits";
    public static final String CARD_ACTIVATE_EVENT = "card_activate";
    public static final String CARD_CHANGE_PIN_EVENT = "card_change_pin";
    public static final String CARD_TRAVEL_SCHEDULE_EVENT = "card_travel_schedule";
    public static final String CARD_TRAVEL_DELETE_EVENT = "card_travel_delete";
    public static final String CARD_TRAVEL_MODIFY_EVENT = "card_travel_modify";
    public static final String LAYERED_AUTHENTICATION_START_EVENT = "layered_authentication_start";
    public static final String LAYERED_AUTHENTICATION_COMPLETED_EVENT = "layered_authentication_completed";
    public static final String LAYERED_AUTHENTICATION_METHOD_EVENT = "layered_authentication_method";
    private static final Logger2 logger;

    /**
     * Passes SCREEN, ACTION and RESULT_KEY as empty strings; whether anything is sent depends on
     * which of these fields the event type lists for Firebase.
     */
    static void logDefaultEvent() {
        logEvent2(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(SCREEN, "")
                .put(ACTION, "")
                .put(RESULT_KEY, "")
        );
    }

    static void logEvent2(AnalyticsMetaEvent event) {
        if (isEnabled()) {
            Bundle eventBundle = new Bundle();
            // The event type's Firebase field list is handed to forEachField to choose which
            // fields are copied.
            event.forEachField((field, value) -> putField(eventBundle, field, value),
                    event.getEventType().getFirebaseFields());
            // An event with no copied fields is not logged at all.
            if (!eventBundle.isEmpty()) {
                logFirebaseEvent(event.getFirebaseName(), eventBundle);
            }
        } else {
            logger.e("fba_trackingId is nof defined. FBA is disabled");
        }
    }

    private static void putField(Bundle bundle, AnalyticsMetaField field, Object value) {
        String key = StringUtils2.uncapitalize(field.getName());
        // String, Integer, Boolean, Long and Double map to the matching Bundle setters, and a List
        // is copied into a new string ArrayList. Null is skipped, and any other type throws
        // IllegalArgumentException.
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof List) {
            bundle.putStringArrayList(key, new ArrayList<>((List<String>) value));
        } else if (value != null) {
            throw new IllegalArgumentException("Unknown value class " + value.getClass());
        }
    }

    /**
     * Goes straight to Firebase without the isEnabled check that logEvent2 applies.
     */
    public static void logFirebaseEvent(String name, Bundle eventBundle) {
        firebase().logEvent(name, eventBundle);
    }

    /**
     * Also skips isEnabled, so user properties are set even when event logging is off.
     */
    public static void setUserProperty2(String name, String value) {
        firebase().setUserProperty(name, value);
    }

    private static boolean isEnabled() {
        // Both conditions must hold: the institution's version is supported, and firebaseEnabled
        // is set in the service config.
        return MfmApp.getInstitution().isVersionSupported()
                && MfmApp.getServiceConfig().firebaseEnabled;
    }

    private static FirebaseAnalytics firebase() {
        // Lazy creation without locking; the first caller builds the holder.
        if (holder == null) {
            holder = new FirebaseHolder();
        }

        return holder.analytics;
    }

    static {
        logger = Logger2.LogFactory.create();
    }

    /**
     * Holds the FirebaseAnalytics instance obtained from AppContextHolder's context.
     */
    static class FirebaseHolder {
        private final FirebaseAnalytics analytics;

        FirebaseHolder() {
            this.analytics = FirebaseAnalytics.getInstance(AppContextHolder.context);
        }
    }
}
