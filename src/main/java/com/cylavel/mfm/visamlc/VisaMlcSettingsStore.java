/*
 * Stores the Visa MLC connection settings in a private SharedPreferences file, encrypting the four
 * strings, and drives LocationService through start, stop and use-saved-data intents. loadSettings
 * is the one check for usable saved settings, and both background helpers use it to decide whether
 * to send an intent at all. LocationService calls saveSettings, clearSettings and settingsEqual to
 * decide when to restart and what to keep.
 */
package com.cylavel.mfm.visamlc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cylavel.mfm.AesCipherHelper;
import com.cylavel.mfm.user_settings.json.VisaMlcSettings;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

public class VisaMlcSettingsStore {

	private static String prefsName = "VISA_MLC";
	private static String deviceIdKey = "deviceId";
	private static String issuerIdKey = "issuerId";
	private static String appKeyKey = "appKey";
	private static String mlaUrlKey = "mlaUrl";
	private static String destinationIdKey = "destinationId";

	/**
	 * Runs on a new thread so the preference read and decryption stay off the caller's thread. It
	 * sends only the action, and LocationService loads the settings again itself.
	 */
	public static void autoStartIfSettingsSaved(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String includedFeatures = context.getString(R.string.includedFeatures);
				// Does nothing unless the includedFeatures string contains visamlc.
				if (includedFeatures != null && includedFeatures.contains("visamlc")){
					VisaMlcSettings settings = loadSettings(context);
					//check that something is saved indeed to avoid starting service without settings
					if (settings != null) {
						Intent intent = new Intent(context, LocationService.class);
						intent.setAction(LocationService.actionUseSavedData);
						context.startService(intent);
					}
				}
			}
		}).start();
	}

	/**
	 * The extra keys must match the ones LocationService reads, and settings must be non-null.
	 */
	static void sendStartIntent(Context context, VisaMlcSettings settings) {
		Intent intent = new Intent(context, LocationService.class);
		intent.setAction(LocationService.actionStartLocationService);
		intent.putExtra("issuerId", settings.issuerId);
		intent.putExtra("appKey", settings.appKey);
		intent.putExtra("deviceId", settings.deviceId);
		intent.putExtra("mlaUrl", settings.mlaUrl);
		intent.putExtra("destinationId", settings.destinationId);
		context.startService(intent);
	}

	static void sendStopIntent(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VisaMlcSettings settings = loadSettings(context);
				// Sends the stop only when usable settings are saved; LocationService clears them
				// on each stop it handles.
				if(settings != null) {
					Intent intent = new Intent(context, LocationService.class);
					intent.setAction(LocationService.actionStopLocationService);
					context.startService(intent);
				}
			}
		}).start();
	}

	/**
	 * Strings are encrypted before storage, and destinationId is stored as a plain int. apply()
	 * updates memory at once and writes to disk asynchronously.
	 */
	static void saveSettings(Context context, VisaMlcSettings visaMlcSettings) {
		final SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString(deviceIdKey, AesCipherHelper.encrypt(visaMlcSettings.deviceId));
		editor.putString(issuerIdKey, AesCipherHelper.encrypt(visaMlcSettings.issuerId));
		editor.putString(appKeyKey, AesCipherHelper.encrypt(visaMlcSettings.appKey));
		editor.putString(mlaUrlKey, AesCipherHelper.encrypt(visaMlcSettings.mlaUrl));
		editor.putInt(destinationIdKey, visaMlcSettings.destinationId);
		editor.apply();
	}

	/**
	 * Returns null when any of the four strings is null or empty after decryption, as in a store
	 * that was never saved. A missing destinationId reads as 0 and is not part of this check.
	 */
	static VisaMlcSettings loadSettings(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		VisaMlcSettings settings = new VisaMlcSettings();
		settings.deviceId = AesCipherHelper.decrypt(prefs.getString(deviceIdKey, null));
		settings.issuerId = AesCipherHelper.decrypt(prefs.getString(issuerIdKey, null));
		settings.appKey = AesCipherHelper.decrypt(prefs.getString(appKeyKey, null));
		settings.mlaUrl = AesCipherHelper.decrypt(prefs.getString(mlaUrlKey, null));
		settings.destinationId = prefs.getInt(destinationIdKey, 0);

		return (StringUtils.isEmpty(settings.deviceId) ||
		        StringUtils.isEmpty(settings.issuerId) ||
		        StringUtils.isEmpty(settings.appKey) ||
		        StringUtils.isEmpty(settings.mlaUrl)) ? null : settings;
	}

	static void clearSettings(Context context) {
		final SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.remove(deviceIdKey);
		editor.remove(issuerIdKey);
		editor.remove(appKeyKey);
		editor.remove(mlaUrlKey);
		editor.remove(destinationIdKey);
		editor.apply();
	}

	/**
	 * Two nulls are equal, and one null against a non-null is not. So on LocationService's first
	 * start, with no previous settings, this returns false, which forces a restart and a save.
	 * Otherwise all five fields must match.
	 */
	static boolean settingsEqual(VisaMlcSettings that, VisaMlcSettings other) {
		if (that == other) return true;
		if (that == null && other != null) return false;

		if (other != null && that.getClass() == other.getClass()) {
			if (!that.deviceId.equals(other.deviceId)) return false;
			if (!that.issuerId.equals(other.issuerId)) return false;
			if (!that.appKey.equals(other.appKey)) return false;
			if (!that.mlaUrl.equals(other.mlaUrl)) return false;
			if (that.destinationId != other.destinationId) return false;

			return true;
		}

		return false;
	}
}
