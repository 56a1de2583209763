/*
 * A started (not bound) service that keeps a persistent, minimum-importance foreground
 * notification while the needed location permissions are granted. Each start command checks the
 * permissions again. It then either calls startForeground with a notification built from stored
 * preferences, or leaves foreground state. A null intent stops the service. Before doing anything
 * it sets NudgeManager.appContext if it is missing, because the permission checks, preferences and
 * notification builder all read that shared field.
 */
package com.eltenix.nudge;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class LocationService extends Service {

    /**
     * The same id is used on every startForeground call, so repeated starts update one
     * notification instead of adding more.
     */
    public final int NOTIFICATION_ID = 3993;
    private final String notificationChannelName = "notification channel";

    private NudgePreferences prefs = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops the service and removes its notification.
        if(intent == null) {
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Must come before updateForegroundState, which passes this context to the permission
        // checks and reads DialogUtils.targetSdkVersion, whose initializer needs the context.
        if (NudgeManager.appContext == null)
            NudgeManager.appContext = getApplicationContext();
        updateForegroundState();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showForegroundNotification() {
        if (NudgeManager.appContext == null)
            return;

        // The channel must exist before the notification is posted on API 26 and later, and the
        // builder's channel id matches the one created there.
        createNotificationChannel2();
        PendingIntent pendingIntent = createPendingIntent();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(NudgeManager.appContext, NudgeManager.appContext.getString(R.string.loc_channel_id));
        } else {
            builder = new Notification.Builder(NudgeManager.appContext);
        }

        if (prefs == null) {
            prefs = new NudgePreferences(NudgeManager.appContext);
        }
        // A stored value of 0 is treated as unset and replaced with a system color resource.
        int iconResId = prefs.getInt("notiIconResId");
        if (iconResId == 0) {
            iconResId = android.R.color.background_dark;
        }

        String msg = prefs.getString("persistentNotiText");
        builder.setContentTitle(prefs.getString("persistentNotiTitle"))
                .setContentText(msg)
                .setSmallIcon(iconResId)
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(msg));

        // The category setter exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_SERVICE);
        }
        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Decides from API level, target SDK and granted permissions whether to run in the foreground.
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a sum of two checks equals 0 only
     * when both are granted: granted plus denied gives -1. API 28 and lower need only fine
     * location.
     */
    private void updateForegroundState() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // On API 30 and later, with target 30 or higher, only background location is checked.
            if (DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(NudgeManager.appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
                    showForegroundNotification();
                } else {
                    stopForeground(true);
                }
            } else {
                if (ContextCompat.checkSelfPermission(NudgeManager.appContext, Manifest.permission.ACCESS_FINE_LOCATION) +
                        ContextCompat.checkSelfPermission(NudgeManager.appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showForegroundNotification();
                } else {
                    stopForeground(true);
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(NudgeManager.appContext, Manifest.permission.ACCESS_FINE_LOCATION) +
                    ContextCompat.checkSelfPermission(NudgeManager.appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                showForegroundNotification();
            } else {
                stopForeground(true);
            }
        } else {
            if (ContextCompat.checkSelfPermission(NudgeManager.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                showForegroundNotification();
            } else {
                stopForeground(true);
            }
        }
    }

    /**
     * Behavior 1 on API 26 and later sends a broadcast to NotificationBroadcastReceiver. Any other
     * value, or an older device, opens the app's launch activity, so the app must have a launcher
     * activity. With request code 0, later calls reuse the same PendingIntent slot.
     */
    private PendingIntent createPendingIntent() {
        int notiAction;

        if (prefs == null) {
            prefs = new NudgePreferences(NudgeManager.appContext);
        }

        notiAction = prefs.getInt("persistentNotiBehavior");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notiAction == 1) {
            Intent notificationIntent = new Intent(NudgeManager.appContext, NotificationBroadcastReceiver.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return PendingIntent.getBroadcast(NudgeManager.appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | 0x0a000000);
        } else {
            String packageName = NudgeManager.appContext.getPackageName();
            Intent notificationIntent = NudgeManager.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return PendingIntent.getActivity(NudgeManager.appContext, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        }
    }

    /**
     * Uses minimum importance so the persistent notification stays quiet. Private lock-screen
     * visibility hides its content on a secure lock screen. Returns early if the shared context is
     * not yet set.
     */
    public static void createNotificationChannel2() {
        if (NudgeManager.appContext == null)
            return;

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = NudgeManager.appContext.getString(R.string.loc_channel_name);
            String description = NudgeManager.appContext.getString(R.string.loc_channel_description);
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(NudgeManager.appContext.getString(R.string.loc_channel_id), name, importance);
            channel.setDescription(description);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) NudgeManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        } else {
            Log.d("LocationService", "Sorry, notification channels are only supported in android O or greater.");
        }
    }
}
