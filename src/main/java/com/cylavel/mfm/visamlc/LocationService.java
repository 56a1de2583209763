package com.cylavel.mfm.visamlc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.finsphere.mla.MLAContext;
import com.finsphere.mla.logging.LogMessage;
import com.finsphere.mla.logging.LogType;
import com.finsphere.mla.logging.MLALogEventListener;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.user_settings.json.VisaMlcSettings;

/**
 * This is a helper service that starts or stops MLA service depending on Intent that was received. No other function.
 */
public class LocationService extends Service {
	private static final Logger2 log = Logger2.LogFactory.getLogger();
	private static final LogListener logListener = new LogListener();

	static final String actionStartLocationService = "ACTION_START_LOCATION_SERVICE";
	static final String actionStopLocationService = "ACTION_STOP_LOCATION_SERVICE";
	// This action should be used when we want to start service if it was not run before
	static final String actionUseSavedData = "ACTION_USE_SAVED_DATA";

	private VisaMlcSettings settings;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a null action is treated like actionUseSavedData below.
		final String action = intent == null ? null : intent.getAction();
		if (actionStartLocationService.equals(action)) {
			VisaMlcSettings settings = new VisaMlcSettings(
				intent.getStringExtra("deviceId"),
				intent.getStringExtra("issuerId"),
				intent.getStringExtra("appKey"),
				intent.getStringExtra("mlaUrl"),
				intent.getIntExtra("destinationId", 0)
			);

			// Settings from the intent are compared with the last ones this instance held; any
			// difference forces a restart of a running MLA service and is saved to preferences.
			boolean forceUpdate = !VisaMlcSettingsStore.settingsEqual(this.settings, settings);
			startLocationService(settings, forceUpdate);

			//need to remember new settings for further usage cases
			this.settings = settings;
			if (forceUpdate) {
				VisaMlcSettingsStore.saveSettings(getApplicationContext(), this.settings);
			}
		}
		else if (actionStopLocationService.equals(action)) {
			// Stopping clears the saved settings too, so a later actionUseSavedData or auto-start
			// finds nothing and does not restart.
			stopLocationService();
			VisaMlcSettingsStore.clearSettings(getApplicationContext());
			this.settings = null;
		}
		else if(action == null || actionUseSavedData.equals(action)) {
			// Null when any saved string is missing or empty, in which case nothing is started.
			this.settings = VisaMlcSettingsStore.loadSettings(getApplicationContext());
			if(this.settings != null) {
				startLocationService(this.settings, false);
			}
		}

		//stop the service (it'll be recreated next time if needed!)
		stopSelf();
		//all processing done in this thread
		return START_NOT_STICKY;
	}

	private void startLocationService(VisaMlcSettings settings, boolean forceUpdate) {
		log.debug("Starting VISA MLC LocationService from launcher.");

		// An MLA service already running is restarted only when forceUpdate is set, otherwise left
		// as is.
		if(MLAContext.getService().isServiceRunning()) {
			if(!forceUpdate) {
				return;
			}
			MLAContext.getService().stopService();
		}

		MlaCallbackHandler handler = new MlaCallbackHandler(getApplicationContext(), settings);
		// The listener is static, so the same instance is registered on every start and stop.
		MLAContext.getService().addLogListener(logListener);
		MLAContext.getService().startService(handler);
	}

	private void stopLocationService() {
		log.debug("Stopping VISA MLC LocationService from launcher.");

		MLAContext.getService().addLogListener(logListener);
		if (MLAContext.getService().isServiceRunning()) {
			MLAContext.getService().stopService();
		}
	}

	/**
	 * Forwards MLA library log messages to the app log
	 */
	static class LogListener implements MLALogEventListener {
		@Override
		public void onMLALogEvent(LogMessage message) {
			if (message.getType() == LogType.ERROR) {
				log.error(message.getMessage());
			}
			else {
				log.info(message.getMessage());
			}
		}
	}
}
