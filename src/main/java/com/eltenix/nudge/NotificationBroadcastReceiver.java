/*
 * Opens the system settings screen for this app's notification channel named by
 * R.string.loc_channel_id whenever the broadcast arrives.
 */
package com.eltenix.nudge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Receives taps on the public location notification and opens its channel's settings, where the
 * user can hide it.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Notification channels exist only from API 26, so on older versions the tap does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start one.
            Intent settings = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, context.getString(R.string.loc_channel_id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
    }
}
