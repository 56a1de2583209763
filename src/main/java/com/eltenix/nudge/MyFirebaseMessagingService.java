/*
 * Firebase Cloud Messaging service that registers refreshed push tokens with the backend and turns
 * nudge data messages into notifications. onNewToken builds a NudgeCoreClient once and sends the
 * new token together with the stored device id. onMessageReceived returns early when
 * isNudgeEnabled is false and ignores data messages not flagged as nudges. For a nudge it reads
 * the payload fields, reports a received event, and unless the message is suppressed posts a
 * high-importance notification. Tapping that notification opens the app's launcher activity or the
 * message URL. All methods rely on the shared NudgeManager.appContext, which onCreate fills in
 * when it is missing.
 */
package com.eltenix.nudge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String NULL_ACTION = "null";
    private NudgeCoreClient tokenApiClient;
    private NudgePreferences prefs = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so that callbacks arriving before the app's own startup still have a context.
        if(NudgeManager.appContext == null) NudgeManager.appContext = getApplication().getApplicationContext();
    }

    @Override
    public void onNewToken(String token) {

        // Built once and kept for later token refreshes. If the context is missing, the token is
        // not registered.
        if (tokenApiClient == null) {
            if (NudgeManager.appContext == null) {
                Log.e("MyFirebaseMsgService", "Application Context null when initializing, token storage may be interrupted");
                return;
            }

            NudgePreferences prefs = new NudgePreferences(NudgeManager.appContext);
            ServerWrapper serv = new ServerWrapper(NudgeManager.appContext);
            tokenApiClient = new NudgeCoreClient(prefs, serv);
        }

        try {
            String firebaseToken = FirebaseInstanceId.getInstance().getToken("", "");

            Log.d("MyFirebaseMsgService", "Refreshed token: " + firebaseToken);

            // Sent as stored, even if no device id has been saved yet.
            String nudgeDeviceToken = new NudgePreferences(NudgeManager.appContext).getString("nudgeDeviceId");
            tokenApiClient.registerToken(nudgeDeviceToken, firebaseToken, "", new ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    Log.d("MyFirebaseMsgService", "onNewToken.onError: " + error);
                }

                @Override
                public void onResponse(JSONObject obj) {
                    Log.d("MyFirebaseMsgService", "onNewToken.onResponse: " + obj.toString());
                }
            });

        } catch (IOException e) {
            // A failed token fetch skips registration and is only logged.
            Log.e("MyFirebaseMsgService", "Error getting firebase token: " + e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        boolean nudgeEnabled;

        // Any failure while opening preferences, for example with no context set, drops the
        // message without handling it.
        try {
            NudgePreferences prefs = new NudgePreferences(NudgeManager.appContext);
            nudgeEnabled = prefs.getBooleanDefaultTrue("isNudgeEnabled");
        } catch (Exception e) {
            Log.e("MyFirebaseMsgService", "Unable to open shared prefs - invalid application context: " + e.getMessage());
            return;
        }

        // A disabled SDK drops the message before any analytics are sent.
        if (!nudgeEnabled) return;

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();

            // parseBoolean is true only for "true", ignoring case, so a missing flag routes the
            // message to the ignore branch.
            if (Boolean.parseBoolean(data.get("isNudge"))) {

                String id = data.get("");
                String title = data.get("title");
                String body = data.get("body");
                // The "name" and "description" payload keys supply the action and tap-action
                // fields used in analytics.
                String action = data.get("name");
                String tapAction = data.get("description");
                String url = data.get("url");
                // A missing key parses as false, so the notification is shown.
                Boolean suppressNotification = Boolean.parseBoolean(data.get("suppress_notification"));

                // report the received event
                NudgeAnalytics.sendMessageEventAsync(NudgeManager.appContext, "User Received Notification", title, action, tapAction, body, id, url, suppressNotification);

                // The received event is reported even when the notification is suppressed.
                if(!suppressNotification) {
                    showNotification(id, title, body, tapAction, action, url);
                }

            }
            else {
                Log.d("MyFirebaseMsgService", "Got non-nudge notification. Ignoring.");
            }

            onDataHandled();
        }

        //Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void onDataHandled() {
    }

    /**
     * Called before every notification. It sets a high-importance channel with badge, vibration,
     * lights and public lock-screen visibility.
     */
    private void createNotificationChannel3() {

        if (NudgeManager.appContext == null)
            return;

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = NudgeManager.appContext.getString(R.string.channel_name);
            String description = NudgeManager.appContext.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NudgeManager.appContext.getString(R.string.channel_id), name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.enableLights(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) NudgeManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        } else {
            Log.d("MyFirebaseMsgService", "Sorry, notification channels are only supported in android O or greater.");
        }
    }

    private void showNotification(String id, String title, String body, String tapAction, String action, String url) {

        if (NudgeManager.appContext == null)
            return;

        String packageName = NudgeManager.appContext.getPackageName();

        createNotificationChannel3();
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = createTapIntent(packageName, id, title, body, tapAction, action, url);
        // The id must be decimal integer text, otherwise parseInt throws. For example, "42" gives
        // request code 42 and notification id 42, so each distinct id gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(NudgeManager.appContext, Integer.parseInt(id) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

        int iconResId;
        if (prefs == null) {
            prefs = new NudgePreferences(NudgeManager.appContext);
        }
        iconResId = prefs.getInt("notiIconResId");
        if (iconResId == 0) {
            iconResId = android.R.color.background_dark;
        }

        // Priority 2 is the maximum priority value, which applies on devices older than API 26.
        // Newer devices take importance from the channel.
        NotificationCompat.Builder b = new NotificationCompat.Builder(NudgeManager.appContext, NudgeManager.appContext.getString(R.string.channel_id))
                .setSmallIcon(iconResId)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSound(notificationSound)
                .setVibrate(new long[]{ })
                .setLights(Color.BLUE, 3000, 3000)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(2);


        NotificationManager notificationManager =
                (NotificationManager) NudgeManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same numeric id replaces the earlier notification that used that
        // id.
        int numericId = Integer.parseInt(id);
        notificationManager.notify(numericId /* ID of notification */, b.build());
    }

    /**
     * The literal text "null" in the url field means there is no link, so the tap opens the app's
     * launcher activity. Any other value opens as a view intent. The url field must be present,
     * because a missing one makes url.equals throw. The tap event is sent here, while the
     * notification is being built.
     */
    private Intent createTapIntent(String packageName, String id, String title, String body, String tapAction, String action, String url){
        Intent intent;
        String className = NudgeManager.appContext.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        if (url.equals(NULL_ACTION)) {
            NudgeAnalytics.sendMessageEvent(NudgeManager.appContext, "User Tapped Notification", title, action, tapAction, body, id);
            intent = null;
            try {
                // Targets the launcher activity's class explicitly, with MAIN and LAUNCHER set. If
                // the class cannot be loaded, the intent stays null.
                intent = new Intent(NudgeManager.appContext, Class.forName(className)).setPackage(null);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.d("MyFirebaseMsgService", "Class " + className + " not found!");
            }
        }
        else {
            NudgeAnalytics.sendMessageEventWithUrl(NudgeManager.appContext, "User Tapped Notification", title, action, tapAction, body, id, url);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
        }
        return intent;
    }
}
