/*
 * Posts a high-priority notification that opens the app's CardHub screen through a deep link URI
 * when tapped. CardHubService and CardHubWorker call showOndotNotification when push handling
 * fails. They also pass createLaunchIntent to the SDK as the intent it should open.
 */
package com.cylavel.mfm.ondot_cardhub.push_notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

public class CardHubNotifier {

    /**
     * A fixed id, so each new post replaces an earlier one that is still shown instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 222;

    private CardHubNotifier() {

    }

    public static void showOndotNotification() {
        // Uses the application context, so callers such as a service or worker need no activity.
        final Context context = AppContextHolder.appContext.getApplicationContext();
        NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(context);
        String channelId = MfmUtils.ensureNotificationChannel(context,
                ResourceUtils.getString(R.string.ondotNotificationsChannelName),
                NotificationManager.IMPORTANCE_MAX,
                true);
        notifyMgr.notify(
                NOTIFICATION_ID,
                new NotificationCompat.Builder(context, channelId)
                        .setContentIntent(PendingIntent.getActivity(
                                context,
                                0,
                                createLaunchIntent(),
                                PendingIntent.FLAG_IMMUTABLE))
                        .setSmallIcon(MfmUtils.resolveDrawable("push_notification_icon", R.drawable.mask_notification_small))
                        .setAutoCancel(true)
                        .setContentTitle((CharSequence) context.getString(R.string.ondotNotificationTitle))
                        .setContentText((CharSequence) context.getString(R.string.ondotNotificationContent))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .build());
    }

    public static Intent createLaunchIntent() {
        String appScheme = ResourceUtils.getString(R.string.app_scheme);
        String uri = appScheme + "://go?screen=" + UiRegionRegistry.ondotCardhubRegion.name;
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return launchIntent;
    }
}
