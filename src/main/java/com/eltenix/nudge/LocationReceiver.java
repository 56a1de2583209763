/*
 * Handles batched location fixes that arrive as broadcasts with the action "processUpdate",
 * unpacked with LocationResult.extractResult. For each fix it stores latitude and longitude as
 * strings in preferences. When organization and user ids are stored, it also asks NudgeCoreClient
 * for actions matching that position, speed and time, and only logs the reply. The clients are
 * created lazily from NudgeManager.appContext, and nothing is processed while that context is
 * null.
 */
package com.eltenix.nudge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LocationReceiver extends BroadcastReceiver {
    private final String TAG = "LocationReceiver";
    private NudgeCoreClient locationApi = null;
    private NudgePreferences prefs = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Creates only the clients that are still null, so later broadcasts to the same instance
        // reuse them.
        initClients();
        if (intent != null && locationApi != null && prefs != null) {
            final String action = intent.getAction();
            // Broadcasts with any other action are ignored.
            if ("processUpdate".equals(action)) {
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    List<Location> locations = result.getLocations();
                    if (locations != null) {
                        Calendar.getInstance().getTime();

                        for (Location location : locations) {
                            String lat = Double.toString(location.getLatitude());
                            String lng = Double.toString(location.getLongitude());
                            // Overwritten on each pass, so after a batch the stored values are
                            // those of the last fix in the list.
                            prefs.putString("lastLatitude", lat);
                            prefs.putString("lastLongitude", lng);

                            // The float speed is widened to double before formatting, so 1.5f
                            // becomes "1.5".
                            String speed = Double.toString(location.getSpeed());
                            location.getAccuracy();

                            // The ids are read again for every fix in the batch.
                            String organizationId = prefs.getString("nudgeOrganizationId");
                            String userId = prefs.getString("nudgeUserId");
                            String deviceId = prefs.getString("nudgeDeviceId");

                            Log.d(TAG, "ABLAD before if conditions");
                            // One request is sent per fix, so a batch of three fixes makes three
                            // calls. The device id is passed even when it is null.
                            if (userId != null && organizationId != null) {
                                Log.d(TAG, "ABLAD  after if conditions");
                                locationApi.getActionsByLocationAndDateTime(lat, lng, speed, organizationId, userId, deviceId, new ResponseCallback() {
                                    @Override
                                    public void onError(String error, int statusCode) {
                                        Log.e(TAG, "actions-by-location-and-datetime error: " + error);
                                    }
                                    @Override
                                    public void onResponse(JSONObject obj) {
                                        Log.d(TAG, "ABLD response");
                                        Log.e(TAG, "actions-by-location-and-datetime response: " + obj.toString());
                                    }
                                });
                            }
                        }
                        Log.d(TAG, locations.toString());
                    }
                }
            }
        }
    }

    /**
     * Both clients are built from NudgeManager.appContext, not from the receiver's context, so
     * they stay null until that static field is set.
     */
    private void initClients() {
        if (NudgeManager.appContext != null) {
            if (locationApi == null) {
                NudgePreferences locPrefs = new NudgePreferences(NudgeManager.appContext);
                ServerWrapper serv = new ServerWrapper(NudgeManager.appContext);
                locationApi = new NudgeCoreClient(locPrefs, serv);
            }

            if (prefs == null) {
                prefs = new NudgePreferences(NudgeManager.appContext);
            }
        }
    }
}
