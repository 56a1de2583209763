/*
 * WorkManager worker that handles a BAM user-identification request. It starts a session, then
 * fails the work if the institution version is unsupported or BAM is disabled. With an activity in
 * the foreground, it fills the registry's BamRequestBuilder from SessionConfig and the four
 * request values in the input Data, then hands verifyUser to IdleTaskQueue. With no activity, it
 * posts a notification whose tap opens SplashActivity carrying those same four values as intent
 * extras. Both of these paths return success once the request is queued or the notification
 * posted, not after verification finishes.
 */
package com.cylavel.mfm.bam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.IdleTaskQueue;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.SplashActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

public class BamWorker extends Worker {
    /**
     * These keys name values in both the worker's input Data and the SplashActivity intent, so the
     * two paths read the same names.
     */
    public static final String IS_BAM_KEY = "isBam";
    public static final String BAM_CORRELATION_ID_KEY = "bamCorrelationId";
    public static final String BAM_NONCE_KEY = "bamNonce";
    public static final String BAM_REQUEST_TOKEN_KEY = "bamRequestToken";
    public static final String BAM_REQUEST_USER_ID_KEY = "bamRequestUserId";
    public static final String SHORT_MESSAGE_KEY = "shortMessage";
    public static final String LONG_MESSAGE_KEY = "longMessage";
    public static final String BAM_USER_IDENTIFICATION_ACTION = "BAM_USER_IDENTIFICATION";

    /**
     * A fixed ID, so each new identification notification replaces the previous one instead of
     * stacking.
     */
    private static final int BAM_NOTIFICATION_ID = 345;

    public BamWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Data inputData = this.getInputData();
        MfmApp.startSession();
        SessionConfig sessionConfig = ResourceUtils.ServiceRegistry.getInstance(SessionConfig.class);
        InstitutionSettings ins = ResourceUtils.ServiceRegistry.getInstance(InstitutionSettings.class);

        // Result.failure() ends this work item without a retry by WorkManager.
        if (!ins.isVersionSupported() || !BamStatuses.isBamEnabled()) {
            return Result.failure();
        }

        if (MfmApp.getCurrentActivity() != null) {
            BamRequestBuilder requestBuilder = ResourceUtils.ServiceRegistry.getInstance(BamRequestBuilder.class);

            // Values set here stay on the registry's builder, which sendBamRequest later receives.
            requestBuilder
                    .withTenantId(sessionConfig.bamConfig.tenantId)
                    .withUrl(sessionConfig.bamConfig.url)
                    .withPushToken(MfmApp.pushToken)
                    .withDeviceId(AndroidConstants.DEVICE_ID)
                    .withCorrelationId(inputData.getString(BAM_CORRELATION_ID_KEY))
                    .withPushNonce(inputData.getString(BAM_NONCE_KEY))
                    .withRequestToken(inputData.getString(BAM_REQUEST_TOKEN_KEY))
                    .withRequestUserId(inputData.getString(BAM_REQUEST_USER_ID_KEY));

            // Verification is handed to IdleTaskQueue and does not run inline, so doWork can
            // return success before verifyUser has run.
            IdleTaskQueue.runOrEnqueue(() -> this.sendBamRequest(requestBuilder));
        } else {
            // No activity in the foreground: ask the user to open the app via a notification
            Context context = this.getApplicationContext();
            Intent intent = new Intent(context, SplashActivity.class);

            // Restricting the intent to this app's package keeps it from resolving to another app.
            intent.setPackage(AppContextHolder.packageName);
            intent.setAction(BAM_USER_IDENTIFICATION_ACTION);
            intent.putExtra(BAM_CORRELATION_ID_KEY, inputData.getString(BAM_CORRELATION_ID_KEY));
            intent.putExtra(BAM_NONCE_KEY, inputData.getString(BAM_NONCE_KEY));
            intent.putExtra(BAM_REQUEST_TOKEN_KEY, inputData.getString(BAM_REQUEST_TOKEN_KEY));
            intent.putExtra(BAM_REQUEST_USER_ID_KEY, inputData.getString(BAM_REQUEST_USER_ID_KEY));

            // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same
            // intent replaces the extras in the existing PendingIntent, so a tap always carries
            // the newest request values. FLAG_IMMUTABLE stops other apps from changing them.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0 /* Request code */,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // setDefaults(-1) is DEFAULT_ALL (sound, vibration and lights) and priority 2 is
            // PRIORITY_MAX. The short message serves as ticker and title, and the long message as
            // the collapsed text and the expanded big text.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    MfmUtils.ensureNotificationChannel(context, ResourceUtils.getString(R.string.pushNotificationsDefaultChannelName), NotificationManager.IMPORTANCE_HIGH, true))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(MfmUtils.resolveColor("push_notification_icon", R.drawable.mask_notification_small))
                    .setTicker((CharSequence) inputData.getString(SHORT_MESSAGE_KEY))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(-1)
                    .setPriority(2)
                    .setContentTitle((CharSequence) inputData.getString(SHORT_MESSAGE_KEY))
                    .setContentText((CharSequence) inputData.getString(LONG_MESSAGE_KEY))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(inputData.getString(LONG_MESSAGE_KEY)));

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            Notification notification = builder.build();
            notificationManager.notify(BAM_NOTIFICATION_ID, notification);
        }

        return Result.success();
    }

    /**
     * Uses the application context because the worker has no activity of its own.
     */
    private void sendBamRequest(BamRequestBuilder builder) {
        builder.verifyUser(getApplicationContext());
    }
}
