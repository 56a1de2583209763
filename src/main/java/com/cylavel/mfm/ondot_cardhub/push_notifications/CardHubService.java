/*
 * Runs as a foreground service that passes push payloads to the CardApp SDK, initializing the SDK
 * first when it is not ready. startWithData copies a string map into a Bundle and starts the
 * service with ACTION_PUSH. onCreate enters the foreground with an ongoing low-importance
 * notification. While sdkInitializing is set, onStartCommand queues the push extras in
 * pendingBundles; otherwise it processes them. Queued pushes are replayed one at a time by
 * restarting the service with the next bundle, and the service stops itself when the queue is
 * empty or a push fails. SDK failures show CardHubNotifier's fallback notification.
 */
package com.cylavel.mfm.ondot_cardhub.push_notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.ondotsystems.mcs.sdk.CardAppSDK;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.NativeSdks;
import com.cylavel.mfm.deep_linking.NativeSdkInitializationState;
import com.cylavel.mfm.ondot_cardhub.CardhubConfigs;
import com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardHubService extends Service {

    /**
     * Values come from LangUtils when the class loads. The static start helpers use these same
     * fields, so the intents they build match the checks in onStartCommand.
     */
    static final String ACTION_PUSH = LangUtils.newToken();
    static final String ACTION_INIT = LangUtils.newToken();
    /**
     * Used for startForeground, so it identifies the ongoing service notification.
     */
    static final int NOTIFICATION_ID = LangUtils.nextShortId();

    private final Logger2 LOGGER = Logger2.Companion.getLogger();
    // Pushes received while the SDK is being initialized
    private final List<Bundle> pendingBundles = new ArrayList<>();

    /**
     * Set at the start of every processed push and cleared only in processNextPending. Pushes
     * arriving in the same service instance after that are queued until a replay.
     */
    private boolean sdkInitializing;

    @Override
    public void onCreate() {
        super.onCreate();
        final String channelId = MfmUtils.ensureNotificationChannel(this,
                ResourceUtils.getString(R.string.ondotCardHubServiceContentText),
                NotificationManager.IMPORTANCE_LOW,
                true);
        final Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(MfmUtils.resolveDrawable("push_notification_icon", R.drawable.mask_notification_small))
                .setContentTitle(AppContextHolder.appContext.getText(R.string.app_name))
                .setContentText(AppContextHolder.appContext.getText(R.string.ondotCardHubServiceContentText))
                .setOngoing(true)
                .build();

        // A service started with startForegroundService must call startForeground promptly; doing
        // it in onCreate covers every start of this instance.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean handled = false;
        // A null intent or any other action, ACTION_INIT included, leaves handled false, so the
        // service simply stops.
        if (intent != null && LangUtils.equalsNullSafe(intent.getAction(), ACTION_PUSH)) {
            if (!sdkInitializing) {
                handled = processIntent(intent);
            } else {
                // The push is not processed now; its extras wait for a replay, and the command
                // counts as handled.
                pendingBundles.add(intent.getExtras());
                handled = true;
            }
        }

        // After a successful or queued push, the next queued push is restarted as a new command. Any failure
        // stops the service, and pushes still in the queue are not handled.
        if (handled && !pendingBundles.isEmpty()) {
            // Example: push B arrives while A's handling left sdkInitializing set, so B is queued
            // and handled is true. B is then removed and started as a fresh command, which finds
            // the flag cleared and processes it.
            processNextPending(this);
        } else {
            stopForegroundService();
        }

        // Not sticky: if the system kills the service it is not recreated, and any bundles still
        // queued are dropped.
        return START_NOT_STICKY;
    }

    boolean processIntent(Intent intent) {
        if (intent != null && LangUtils.equalsNullSafe(ACTION_PUSH, intent.getAction())) {
            // Set before the feature check, so the flag stays set even when this returns false
            // early.
            sdkInitializing = true;
            MfmApp.startSession();
            if (!CardhubConfigs.isFeatureEnabled()) {
                LOGGER.error("Ondot push: failed in onStartCommand, ondot feature is not included");
                return false;
            }
            // The handler is cast to OndotCardhubSdkManager; its initialized field decides whether
            // the SDK can take the push directly.
            final OndotCardhubSdkManager sdkManager = (OndotCardhubSdkManager) NativeSdks.ondotCardhubSdk.deepLinkHandler;
            try {
                if (sdkManager.initialized) {
                    return processPush(intent.getExtras());
                }
                return initSdkAndHandle(intent.getExtras());
            } catch (Exception e) {
                CardHubNotifier.showOndotNotification();
                LOGGER.error("Ondot push: failed in onStartCommand: ", e);
                return false;
            }
        }
        return false;
    }

    void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * The array lets the listener lambda write the outcome. The method returns whatever the
     * listener has stored by the time onParams returns; if INITIALIZED has not arrived by then,
     * the result is false.
     */
    boolean initSdkAndHandle(Bundle extras) {
        if (CardhubConfigs.isFeatureEnabled()) {
            final InstitutionSettings settings = ResourceUtils.injector.getInstance(InstitutionSettings.class);
            // Filled in by the init listener
            final boolean[] result = new boolean[1];

            // The listener is added before onParams so a state change reported during that call is
            // not missed.
            NativeSdks.ondotCardhubSdk.deepLinkHandler.addInitListener(state -> onSdkStateChanged(result, extras, state));
            NativeSdks.ondotCardhubSdk.deepLinkHandler.onParams(CardhubConfigs.toConfigMap(settings.config));
            return result[0];
        } else {
            LOGGER.error("Ondot push: failed in initSdk, feature is not eligible");
            return false;
        }
    }

    private void onSdkStateChanged(boolean[] result, Bundle extras, NativeSdkInitializationState state) {
        switch (state) {
            case INITIALIZED:
                result[0] = processPush(extras);
                break;
            case FAILED_TO_INITIALIZE:
                CardHubNotifier.showOndotNotification();
                LOGGER.error("Ondot push: failed in initSdk, failed to initialize");
                result[0] = false;
                break;
            // Other states leave result unchanged.
            default:
                break;
        }

    }

    boolean processPush(Bundle pushData) {
        LOGGER.info("Handling Ondot push");
        try {
            final OndotCardhubSdkManager sdkManager = (OndotCardhubSdkManager) NativeSdks.ondotCardhubSdk.deepLinkHandler;
            // The bundle is wrapped as a RemoteMessage, and the SDK receives the CardHub launch
            // intent and the manager's dialog button listener.
            CardAppSDK.getInstance().onNotificationReceived(
                    getApplicationContext(),
                    CardHubNotifier.createLaunchIntent(),
                    new RemoteMessage(pushData),
                    sdkManager.dialogButtonListener);
            return true;
        } catch (Throwable t) {
            CardHubNotifier.showOndotNotification();
            LOGGER.error("Ondot push: failed in processPush: ", t);
            return false;
        }
    }

    void processNextPending(Context context) {
        // The flag is cleared before the restart so the replayed command is processed instead of
        // queued again. remove(0) keeps arrival order, and the caller guarantees the list is not
        // empty.
        sdkInitializing = false;
        startWithExtras(context, pendingBundles.remove(0));
    }

    public static void startWithData(Context context, Map<String, String> data) {
        Bundle bundle = new Bundle();
        // Each map entry becomes a string extra; an empty map still starts the service with a push
        // that has no data.
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }

        startWithExtras(context, bundle);
    }

    static void startWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, CardHubService.class);
        intent.setAction(ACTION_PUSH);
        intent.putExtras(extras);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void startForInit(Context context) {
        // The intent targets the application context, while the start itself goes through the
        // given context.
        Intent intent = new Intent(context.getApplicationContext(), CardHubService.class);
        intent.setAction(ACTION_INIT);
        ContextCompat.startForegroundService(context, intent);
    }

}
