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

/**
 * Shows one fixed fallback notification that opens the CardHub screen. Repeated failures replace
 * that notification rather than adding new ones.
 */
public class CardHubNotifier {

    /**
     * A fixed id, so each call updates the same notification.
     */
    private static final int NOTIFICATION_ID = 222;

    private CardHubNotifier() {

    }

    public static void showOndotNotification() {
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
                        .a(MfmUtils.resolveDrawable("push_notification_icon", R.drawable.mask_notification_small))
                        .c(true)
                        .a((CharSequence) context.getString(R.string.ondotNotificationTitle))
                        .b((CharSequence) context.getString(R.string.ondotNotificationContent))
                        .d(NotificationCompat.PRIORITY_MAX)
                        .c(NotificationCompat.DEFAULT_ALL)
                        .b());
    }

    /**
     * Builds a deep link of the form "<app_scheme>://go?screen=<path of the CardHub region>",
     * which routes back to the CardHub launch screen.
     */
    public static Intent createLaunchIntent() {
        String appScheme = ResourceUtils.getString(R.string.app_scheme);
        String uri = appScheme + "://go?screen=" + UiRegionRegistry.ondotCardhubRegion.name;
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return launchIntent;
    }
}
