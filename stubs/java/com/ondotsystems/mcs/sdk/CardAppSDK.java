// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ondotsystems.mcs.push.PushNotificationDialogButtonListener;
import com.ondotsystems.mcs.push.model.InAppNotificationData;
import com.ondotsystems.mcs.sdk.exception.CardAppNotInitializedException;
import com.ondotsystems.mcs.utils.OnDotDialogUtils;

import java.util.Map;

public class CardAppSDK {
    public interface Logger {
        void log(String message);
    }

    public interface CardAppInitializationListener {
        void onCardAppInitialized(CardAppSDK cardAppSDK);

        void onCardAppInitializationFailed(CardAppError error);
    }

    public interface CardAppLaunchListener {
        void onCardAppLaunchCompleted();

        void onCardAppLaunchFailed(CardAppError error);

        void exitFromCardApp();
    }

    public interface StepUpAuthenticationCallback {
        void onStepUpAuthenticationCompleted(boolean success, String message);
    }

    public interface CardAppStepUpAuthenticationListener {
        void onStepUpAuthenticationRequired(StepUpAuthenticationCallback callback);
    }

    public interface OnCardAppSessionCreationCallback {
        void onSessionCreated(CardAppUserConfiguration userConfiguration);
    }

    public interface CardAppSessionListener {
        void onSessionTimeout();

        void updateHostAppSessionTime();

        void renewSession(OnCardAppSessionCreationCallback callback);
    }

    public interface UpdateDeviceListener {
        void onResult(CardAppResult result);
    }

    private static final String CHANNEL_ID = "ondot_cardapp";

    private static CardAppSDK instance;
    private static boolean debugModeEnabled;
    private static Logger logger;
    private static CardAppLaunchListener launchListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CardAppConfiguration configuration;
    private CardAppDeviceConfiguration device;
    private CardAppUserConfiguration user;
    private CardAppSessionListener sessionListener;
    private CardAppStepUpAuthenticationListener stepUpListener;

    private CardAppSDK(CardAppConfiguration configuration) {
        this.configuration = configuration;
        this.device = configuration.device;
    }

    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public static void setLogger(Logger sdkLogger) {
        logger = sdkLogger;
    }

    public static void setCardAppLaunchListener(CardAppLaunchListener listener) {
        launchListener = listener;
    }

    public static void initialize(Context context, CardAppConfiguration configuration,
            CardAppInitializationListener listener) {
        String problem = check(configuration);
        if (problem != null) {
            log("initialize failed: " + problem);
            listener.onCardAppInitializationFailed(new CardAppError(CardAppError.INVALID_CONFIGURATION, problem));
            return;
        }
        instance = new CardAppSDK(configuration);
        log("initialized for " + configuration.server.endPoint);
        listener.onCardAppInitialized(instance);
    }

    public static CardAppSDK getInstance() throws CardAppNotInitializedException {
        if (instance == null) {
            throw new CardAppNotInitializedException();
        }
        return instance;
    }

    public void setSessionListener(CardAppSessionListener listener) {
        sessionListener = listener;
    }

    public void setCardAppStepUpAuthenticationListener(CardAppStepUpAuthenticationListener listener) {
        stepUpListener = listener;
    }

    public void launch(Activity activity, CardAppUserConfiguration userConfiguration) {
        start(userConfiguration);
    }

    public void launchForNotification(Activity activity, CardAppUserConfiguration userConfiguration,
            CardAppNotificationData notificationData) {
        start(userConfiguration);
    }

    public void openUri(Activity activity, Uri uri, CardAppUserConfiguration userConfiguration) {
        start(userConfiguration);
    }

    public void launchForInAppNotificationAction(OnDotDialogUtils.DialogButtonType buttonType,
            InAppNotificationData data) {
        start(user);
    }

    /**
     * Starts a card app session for the user. The card app's own screens are not part of this
     * stand-in, so the session ends at once and the host gets its screen back.
     */
    private void start(CardAppUserConfiguration userConfiguration) {
        CardAppLaunchListener listener = launchListener;
        if (userConfiguration == null || isEmpty(userConfiguration.ssoPayload)) {
            log("launch failed: no SSO payload");
            if (listener != null) {
                handler.post(() -> listener.onCardAppLaunchFailed(
                        new CardAppError(CardAppError.INVALID_USER, "No SSO payload for the user")));
            }
            return;
        }
        user = userConfiguration;
        log("launched for subscriber " + userConfiguration.subscriberReferenceId);
        if (sessionListener != null) {
            sessionListener.updateHostAppSessionTime();
        }
        if (listener != null) {
            handler.post(listener::onCardAppLaunchCompleted);
            handler.post(listener::exitFromCardApp);
        }
    }

    /** The subscriber the running card app session is for (what the host handed at launch); null when none. */
    public String sessionSubscriber() {
        return user == null ? null : user.subscriberReferenceId;
    }

    /** The SSO payload the running card app session signed on with; null when none. */
    public String sessionPayload() {
        return user == null ? null : user.ssoPayload;
    }

    public void updateDevice(Context context, CardAppDeviceConfiguration deviceConfiguration,
            UpdateDeviceListener listener) {
        boolean valid = deviceConfiguration != null && !isEmpty(deviceConfiguration.deviceUniqueId);
        if (valid) {
            device = deviceConfiguration;
        }
        handler.post(() -> listener.onResult(new CardAppResult(valid)));
    }

    public void clearCardAppSession() {
        user = null;
        log("session cleared");
    }

    /** Shows the OnDot push as a notification that opens the host's launch intent. */
    public void onNotificationReceived(Context context, Intent launchIntent, RemoteMessage message,
            PushNotificationDialogButtonListener buttonListener) {
        Map<String, String> data = message.getData();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Card controls",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setSmallIcon(device.appIcon != 0 ? device.appIcon : android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(CHANNEL_ID, data.hashCode(), notification);
    }

    private static String check(CardAppConfiguration configuration) {
        if (configuration.server == null || isEmpty(configuration.server.endPoint)) {
            return "no server endpoint";
        }
        CardAppDeploymentConfiguration deployment = configuration.deployment;
        if (deployment == null || isEmpty(deployment.appToken) || isEmpty(deployment.fiToken)
                || isEmpty(deployment.deploymentToken)) {
            return "missing deployment tokens";
        }
        if (configuration.device == null || isEmpty(configuration.device.deviceUniqueId)) {
            return "no device id";
        }
        return null;
    }

    private static void log(String message) {
        if (logger != null && debugModeEnabled) {
            logger.log(message);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
