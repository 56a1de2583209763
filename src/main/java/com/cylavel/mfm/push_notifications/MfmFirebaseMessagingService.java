/*
 * Turns each incoming push message's data map into WorkManager input and chooses a handler from
 * its flags: nudge, BAM, card-hub sender, or the default fetch-and-show worker. Only the default
 * path uses unique work with APPEND, so ordinary notifications run one after another under a
 * single queue name. When a new push token arrives and push support is built in, the token is
 * stored globally, the Eltenix manager is refreshed and token listeners are notified.
 */
package com.cylavel.mfm.push_notifications;

import android.os.Build;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.bam.BamWorker;
import com.cylavel.mfm.eltenix.EltenixUtils;
import com.cylavel.mfm.ondot_cardhub.CardhubConfigs;
import com.cylavel.mfm.ondot_cardhub.push_notifications.CardHubService;
import com.cylavel.mfm.ondot_cardhub.push_notifications.CardHubWorker;

import java.util.Map;

/** Receives Firebase Cloud Messaging messages and refreshed push tokens. */
public class MfmFirebaseMessagingService extends FirebaseMessagingService {

    private static final Logger2 log = Logger2.LogFactory.getLogger();

    /**
     * Highest FCM message priority for which a card-hub message on Android 12 (API S) still goes
     * through WorkManager; above it, that message goes to CardHubService.
     */
    static final int maxPriority = 5;

    /**
     * Called when message is received.
     *
     * @param message Represents the FCM RemoteMessage.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        log.debug("From: " + message.getFrom());

        Map<String, String> data = message.getData();
        if(CollectionUtils2.isNotEmpty(data)) {
            log.debug("Message data payload: " + data);
        }

        if(message.getNotification() != null) {
            log.debug("Message Notification Body: " + message.getNotification().getBody());
        }

        // Every message is enqueued, including one whose data map is empty; with an empty map
        // neither the nudge check nor the BAM check matches.
        enqueueMessage(data, message.getPriority());
    }

    void enqueueMessage(Map<String, String> data, int priority) {
        // Copies every data entry as a string, so the chosen worker receives the full payload as
        // its input data.
        Data.Builder dataBuilder = new Data.Builder();
        for(Map.Entry<String, String> e : data.entrySet()) {
            dataBuilder.putString(e.getKey(), e.getValue());
        }

        // parseBoolean is true only for "true" in any letter case, so a missing value or a value
        // such as "1" skips the nudge path.
        if(Boolean.parseBoolean(data.get("isNudge"))) {
            OneTimeWorkRequest nudgeWorkRequest = new OneTimeWorkRequest.Builder(EltenixUtils.EltenixWorker.class).setInputData(dataBuilder.build()).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(nudgeWorkRequest);
        }
        else if(data.containsKey("isBam")) {
            OneTimeWorkRequest bamWorkRequest = new OneTimeWorkRequest.Builder(BamWorker.class).setInputData(dataBuilder.build()).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(bamWorkRequest);
        } else if(CardhubConfigs.isOndotSender(data)){
            // Trace: API 33 uses WorkManager at any priority; API 31 (S) uses it at priority 5 but
            // not at 6; API 30 never uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (Build.VERSION.SDK_INT != Build.VERSION_CODES.S || priority <= maxPriority)) {
                OneTimeWorkRequest bamWorkRequest = new OneTimeWorkRequest.Builder(CardHubWorker.class).setInputData(dataBuilder.build()).build();
                WorkManager.getInstance(getApplicationContext()).enqueue(bamWorkRequest);
            }
            else{
                // Taken below Android 12, or on Android 12 when the priority is above maxPriority.
                CardHubService.startWithData(this, data);
            }
        }
        else {
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PushNotificationListenableWorker.class).setInputData(dataBuilder.build()).build();
            // APPEND chains the new request after any pending work of this name, so notifications
            // are fetched one at a time in arrival order.
            WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("push-notification-job", ExistingWorkPolicy.APPEND, workRequest);
        }
    }

    /**
     * Set the updated pushToken and notify EltenixManager that a new token has been set.
     *
     * @param pushToken String representing the device-specific registration token.
     */
    @Override
    public void onNewToken(String pushToken) {
        // The session is started before the feature check, so it starts even when push support is
        // off.
        MfmApp.startSession();
        if(ResourceConstants.pushNotificationsEnabled) {
            // The token is stored first because PushTokenSupplier reads MfmApp.pushToken when the
            // listeners are notified two lines below.
            MfmApp.pushToken = pushToken;
            ResourceUtils.ServiceRegistry.getInstance(EltenixManager.class).refresh();
            ResourceUtils.ServiceRegistry.getInstance(PushTokenSource.class).notifyListeners();
        }
    }
}
