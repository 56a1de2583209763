/*
 * A foreground service kept up between the static start and stop calls, which both take the
 * application. A static flag makes repeated calls no-ops until the other one runs. start sends the
 * start action through startForegroundService, and onStartCommand answers it by posting an ongoing
 * notification through startForeground.
 */
package com.cylavel.mfm;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

/**
 * A foreground service that keeps the app process alive.
 */
public class KeepAppProcessAliveService extends Service
{
	/**
	 * The actions are fresh tokens in each process, so only intents built by this class match
	 * them.
	 */
	private static final String startAction = LangUtils.newToken();
	private static final String stopAction = LangUtils.newToken();
	private static final int notificationId = LangUtils.nextShortId();

	/**
	 * Records only what start and stop last did, not whether the system is still running the
	 * service.
	 */
	private static boolean started;


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			if(intent.getAction().equals(startAction))
			{
				Notification notification =
						new NotificationCompat.Builder(this, MfmUtils.ensureNotificationChannel(this, ResourceUtils.getString(R.string.keepAppProcessAliveServiceContentText), 0, true))
								.setSmallIcon(MfmUtils.resolveDrawable("push_notification_icon", R.drawable.mask_notification_small))
								.setContentTitle(getText(R.string.app_name))
								.setContentText(getText(R.string.keepAppProcessAliveServiceContentText))
								.setOngoing(true)
								.build();
				startForeground(notificationId, notification);
			}
			else if(intent.getAction().equals(stopAction))
			{
				stopForeground(true);
				stopSelf();
			}
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	public static void start(MfmApplication app)
	{
		if(!started)
		{
			Intent intent = new Intent(app, KeepAppProcessAliveService.class);
			intent.setAction(startAction);
			// startForegroundService requires the service to call startForeground promptly, which
			// the start branch of onStartCommand does.
			app.startForegroundService(intent);
			started = true;
		}
	}

	public static void stop(MfmApplication app)
	{
		if(started)
		{
			Intent intent = new Intent(app, KeepAppProcessAliveService.class);
			intent.setAction(stopAction);
			// Stopping the service also removes it from the foreground.
			app.stopService(intent);
			started = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
