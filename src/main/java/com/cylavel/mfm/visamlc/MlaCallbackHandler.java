/*
 * Adapts a VisaMlcSettings object to the MLA library's callback interface. The getters hand the
 * library the stored IDs, key, URL and context, and notifications become log lines; an invalid
 * device ID also stops the service.
 */
package com.cylavel.mfm.visamlc;

import android.content.Context;
import android.content.Intent;

import com.finsphere.mla.MLACallbackHandler;
import com.finsphere.mla.MLANotificationType;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.user_settings.json.VisaMlcSettings;

public class MlaCallbackHandler implements MLACallbackHandler {
	private static final Logger2 log = Logger2.LogFactory.getLogger();

	private Context context;
	private VisaMlcSettings settings;

	/**
	 * settings must be non-null because every getter dereferences it.
	 */
	MlaCallbackHandler(Context context, VisaMlcSettings settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	public String getIssuerId() {
		return settings.issuerId;
	}

	@Override
	public String getDeviceId() {
		return settings.deviceId;
	}

	@Override
	public String getAppKey() {
		return settings.appKey;
	}

	@Override
	public int getDestinationId() {
		return settings.destinationId;
	}

	@Override
	public Context getApplicationContext() {
		return context;
	}

	@Override
	public void onMLANotificationReceived(MLANotificationType notificationType) {
		switch (notificationType) {
		case LOCATION_PROVIDER_ENABLED:
		case LOCATION_PROVIDER_DISABLED:
		{
			log.info("Notification received: " + notificationType.name());
			break;
		}

		// This case has no break: after sending the stop intent to LocationService, it falls
		// through to the error log.
		case INVALID_DEVICEID:
		{
			// stop the location service, then fall through to log the error
			Intent intent = new Intent(context, LocationService.class);
			intent.setAction(LocationService.actionStopLocationService);
			context.startService(intent);
		}
		case LOCATION_UPDATE_FAILED:
		case INVALID_DEVICE_TYPE:
		case INVALID_APPKEY:
			log.error("Notification received: " + notificationType.name());
			break;
		}
	}

	@Override
	public String getMlaUrl() {
		return settings.mlaUrl;
	}

	/**
	 * Always reports the service as enabled; starting and stopping are driven by LocationService
	 * intents instead.
	 */
	@Override
	public boolean isMLAServiceEnabled() {
		return true;
	}
}
