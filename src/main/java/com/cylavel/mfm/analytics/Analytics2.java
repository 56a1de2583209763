/*
 * Static entry point that sends each analytics event to three sinks: the MW tracker queue, the
 * Firebase logger, and the action/state tracker behind adobeSettings. Every logging method first
 * stamps the event through EventEnricher. It then hands that same event object to each sink, so
 * every sink sees whatever fields the enricher added. logEvent checks the service-config switches
 * for the MW and action sinks itself. logEventImmediately, logScreen and logLogin call all three
 * sinks without those checks, and Firebase applies its own switch.
 */
package com.cylavel.mfm.analytics;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACCOUNT_ID;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.METHOD;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_ALIAS;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_KEY;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.SCREEN;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.VALUE;

import android.app.Activity;

import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.StringUtils2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.util.MfmUtils;

public class Analytics2
{
    /**
     * Both collaborators are pulled from ServiceRegistry.injector during class initialization, so
     * the injector must be ready before any method here runs for the first time.
     */
    private static final AnalyticsTracker tracker = ServiceRegistry.injector.getInstance(AnalyticsTracker.class);
    private static final EventEnricher enricher = ServiceRegistry.injector.getInstance(EventEnricher.class);

    private Analytics2() {}

    public static void logAppOpen()
    {
        AdobeAnalytics.pauseLifecycle();
    }

    public static void logActivity(Activity activity)
    {
        AdobeAnalytics.collectLifecycle(activity);
    }

    public static void logEvent(AnalyticsMetaEvent event)
    {
        enricher.enrichWithSession(event);

        // This config switch can turn MW queuing off here, and AnalyticsTracker.queueEvent still
        // applies its own version and mwAnalyticsEnabled checks afterwards.
        if (MfmApp.getServiceConfig().mwSettings.enabled) {
            tracker.track(event);
        }

        FirebaseEventLogger.logEvent2(event);

        if (MfmApp.getServiceConfig().adobeSettings.enabled) {
            // The numeric argument is VALUE's int part only when VALUE is a Number and
            // valueEnabled is set. For example, a Double 12.7 sends 12, while a String "5" or a
            // missing VALUE sends 0.
            AdobeAnalytics.trackAction(
                    event.get(SCREEN),
                    event.get(ACTION),
                    event.get(RESULT_KEY),
                    event.get(VALUE) != null && MfmApp.getServiceConfig().adobeSettings.valueEnabled &&
                            event.get(VALUE) instanceof Number ?
                            ((Number) event.get(VALUE)).intValue() : 0);
        }
    }

    public static void logEventImmediately(AnalyticsMetaEvent event)
    {
        enricher.enrichWithSession(event);

        FirebaseEventLogger.logEvent2(event);

        tracker.track(event);

        AdobeAnalytics.trackAction(event.get(SCREEN), event.get(ACTION), event.get(RESULT_KEY), null);
    }

    public static void logScreen(String screenName)
    {
        // SCREEN holds the constant-style form of the name, while trackState below receives
        // screenName unchanged. ACCOUNT_ID comes from ViewScope.removeAttribute("accountid").
        AnalyticsMetaEvent event = enricher.enrichWithSession(new AnalyticsMetaEvent(EventType.SCREEN_TYPE)
                .put(SCREEN, StringUtils2.toConstantName(screenName))
                .put(ACCOUNT_ID, ViewScope.removeAttribute("accountid")));

        FirebaseEventLogger.logEvent2(event);

        tracker.track(event);

        AdobeAnalytics.trackState(screenName);
    }

    public static void logLogin(String username, String memberToken, boolean savedUsername, int type,
                                boolean isQuickBalanceAvailable2)
    {
        // username and memberToken go to enrich in the session and formerToken positions, in place
        // of the values enrichWithSession would read.
        AnalyticsMetaEvent event = enricher.enrich(username, memberToken, new AnalyticsMetaEvent(EventType.LOGIN)
                .put(ACTION, EventEnricher.SUCCESS_RESULT)
                .put(RESULT_KEY, "0")
                .put(RESULT_ALIAS, "success"));

        FirebaseEventLogger.setUserProperty2("save_password", MfmUtils.booleanToYesNo(savedUsername));
        FirebaseEventLogger.setUserProperty2("quick_balance_feature",
                MfmUtils.booleanToYesNo(isQuickBalanceAvailable2));
        // Only the three method codes set SCREEN, METHOD and the login_method property. Any other
        // type leaves SCREEN unset, so tracker.track drops the event and the action call gets a
        // null screen.
        switch (type) {
            case EventEnricher.FINGERPRINT_METHOD:
                event
                        .put(SCREEN, EventEnricher.ADV_FINGERPRINT_TYPE)
                        .put(METHOD, "biometrics");
                FirebaseEventLogger.setUserProperty2("login_method", "biometrics");
                break;
            case EventEnricher.UNIVERSAL_BIOMETRIC_METHOD:
                event
                        .put(SCREEN, EventEnricher.ADV_UNIVERSAL_BIOMETRIC_TYPE)
                        .put(METHOD, "biometrics");
                FirebaseEventLogger.setUserProperty2("login_method", "biometrics");
                break;
            case EventEnricher.NO_METHOD:
                event
                        .put(SCREEN, savedUsername
                                ? EventEnricher.LOGIN_SAVED_PASSWORD_TYPE
                                : EventEnricher.LOGIN_AUTH_TYPE)
                        .put(METHOD, "manual");
                FirebaseEventLogger.setUserProperty2("login_method", "manual");
                break;
        }

        FirebaseEventLogger.logEvent2(event);

        tracker.track(event);

        AdobeAnalytics.trackAction(event.get(SCREEN), event.get(ACTION), event.get(RESULT_KEY), null);
    }

    public static void flush()
    {
        // Logs an event whose SCREEN, ACTION and RESULT_KEY are empty strings to Firebase only;
        // the MW queue is not touched here.
        FirebaseEventLogger.logDefaultEvent();
    }
}
