/*
 * Wraps the library's calls to its core backend service. Each method packs its arguments into a
 * string map, posts it through ServerWrapper to a route on the NudgeCore service, and passes the
 * outcome to the caller's ResponseCallback. The requests go through a Volley queue, so each method
 * returns before any callback fires. initializeNudge also uses the response itself: it saves the
 * returned user, device and organization ids into NudgePreferences, where NudgeAnalytics reads
 * them, and copies server-side library settings into preferences and static DialogUtils text
 * fields. Token handling and the retry on 401 or 403 stay inside ServerWrapper.
 */
package com.eltenix.nudge;

import android.util.Log;

import com.android.volley.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NudgeCoreClient {
    /**
     * initializeNudge writes the ids and library settings here.
     */
    private NudgePreferences nudgePreferences;
    private final ServerWrapper serverWrapper;

    private final String androidPlatform = "android";
    private final String valueKey = "value";
    private final String federationIdKey = "federation_id";
    private final String nameKey = "name";
    private final String organizationNameKey = "organization_name";
    private final String deviceIdKey = "device_id";
    private final String latitudeKey = "latitude";
    private final String longitudeKey = "longitude";
    private final String speedKey = "speed";
    private final String dateTimeKey = "date_time";
    /**
     * Pattern for the request time, with second precision and no zone. Formatting uses the
     * device's default time zone.
     */
    private final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    private final String devicePlatformKey = "device_platform";


    public NudgeCoreClient(NudgePreferences nudgePreferences, ServerWrapper serverWrapper) {
        this.nudgePreferences = nudgePreferences;
        this.serverWrapper = serverWrapper;
    }

    /**
     * The caller's callback is reached only after the response has been parsed and stored, or else
     * with an error.
     */
    public void initializeNudge(String api_key, String federation_id, String name, String organization_name,
                                ResponseCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("api_key", api_key);
        params.put("federation_id", federation_id);
        params.put("user_id", name);
        params.put("device_id", organization_name);


        serverWrapper.sendRequest("NudgeCore", "initialize-nudge", Request.Method.POST, params, new ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                Log.e("NudgeCore", "initializeNudge.onError: " + error);
                // Server and network errors pass through unchanged. Code 0 means Volley got no
                // network response.
                callback.onError(error, errorCode);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // toString accepts numeric ids as well as strings. A missing key throws
                    // JSONException and skips everything below.
                    String userId = (String) response.get("user_id").toString();
                    String deviceId = (String) response.get("device_id").toString();
                    String organizationId = (String) response.get("organization_id").toString();
                    // A missing library_config array also fails the whole response, before any id
                    // is saved.
                    JSONArray libraryConfigArray = response.getJSONArray("library_config");
                    for (int i = 0; i < libraryConfigArray.length(); i++) {
                        JSONObject jsonObject = libraryConfigArray.getJSONObject(i);
                        String variable = jsonObject.getString("variable");
                        // Each entry is an object with variable and value. Known variables are
                        // stored and unknown ones are ignored. A later entry for the same variable
                        // overwrites an earlier one.
                        switch (variable) {
                            case "distance_filter":
                                // A value that cannot be read as an int throws JSONException,
                                // which sends the caller to onError.
                                nudgePreferences.putInt("orgDistanceFilter", jsonObject.getInt(valueKey));
                                break;
                            case "desired_accuracy":
                                nudgePreferences.putInt("orgDisaredAccuracy", jsonObject.getInt(valueKey));
                                break;
                            case "android_dialog_title":
                                // DialogUtils fields are static, so these texts stay in effect for
                                // the whole process until they are overwritten.
                                DialogUtils.titleText = jsonObject.getString(valueKey);
                                break;
                            case "android_dialog_platform_specific_content_android_9":
                                DialogUtils.explanation9 = jsonObject.getString(valueKey);
                                break;
                            case "android_dialog_platform_specific_content_android_10":
                                DialogUtils.explanation10 = jsonObject.getString(valueKey);
                                break;
                            case "android_dialog_platform_specific_content_android_11":
                                DialogUtils.explanation11 = jsonObject.getString(valueKey);
                                break;
                            case "android_dialog_platform_specific_content_android_11_SDK_30":
                                DialogUtils.explanation11Sdk30 = jsonObject.getString(valueKey);
                                break;
                            case "android_dialog_platform_specific_extra_content_android_11_SDK_30":
                                DialogUtils.backgroundExplanation = jsonObject.getString(valueKey);
                                break;
                            case "android_dialog_ok":
                                DialogUtils.okButtonText = jsonObject.getString(valueKey);
                                break;
                            default:
                                break;
                        }
                    }
                    // Ids are written only after the whole config loop succeeds, so a bad entry
                    // leaves the previously stored ids in place.
                    nudgePreferences.putString("nudgeUserId", userId);
                    nudgePreferences.putString("nudgeDeviceId", deviceId);
                    nudgePreferences.putString("nudgeOrganizationId", organizationId);
                    // The raw response reaches the caller only after the preference commits above
                    // have completed.
                    callback.onResponse(response);
                } catch (JSONException ex) {
                    Log.d("NudgeCore", "Response did not have id");
                    // Parse failures are reported with code 500 and the JSON exception message.
                    callback.onError(ex.getMessage(), 500);
                }

            }
        });

        // Tracked right after the request is queued, so the event is sent whether or not
        // initialization succeeds.
        NudgeAnalytics.trackEvent(NudgeManager.appContext, "Initialize Nudge");
    }

    /**
     * Registers a push token with the platform set to android. The response is only logged and
     * passed on.
     */
    public void registerToken(String organization_id, String token, String user_id, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", organization_id);
        params.put("bundle_id", user_id);
        params.put("platform", androidPlatform);
        params.put("token", token);

        serverWrapper.sendRequest("NudgeCore", "register-token", Request.Method.POST, params, new ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                Log.e("NudgeCore", "registerToken.onError: " + error);
                callback.onError(error, errorCode);
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d("NudgeCore", "register.onResponse: " + response.toString());
                callback.onResponse(response);
            }
        });
        // Also tracked right away, without waiting for the response.
        NudgeAnalytics.trackEvent(NudgeManager.appContext, "Register Token");
    }

    /**
     * Looks up actions for a position and the current device time. Every value is sent as a
     * string.
     */
    public void getActionsByLocationAndDateTime(String latitude, String longitude, String speed, String organizationId, String userId, String deviceId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(latitudeKey, latitude);
        params.put(longitudeKey, longitude);
        params.put(speedKey, speed);
        params.put("organization_id", organizationId);
        params.put("user_id", userId);
        params.put(deviceIdKey, deviceId);
        Date now = new Date();
        // A new formatter is created on each call, since SimpleDateFormat instances are not safe
        // to share across threads.
        SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
        String dateString = formatter.format(now);
        params.put(dateTimeKey, dateString);
        params.put(devicePlatformKey, androidPlatform);
        serverWrapper.sendRequest("NudgeCore", "actions-by-location-and-datetime", Request.Method.POST, params, new ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                Log.d("NudgeCore", "Error from actions-by-location-and-datetime: " + error);
                callback.onError(error, errorCode);
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d("NudgeCore", "Successfully got the object from actions-by-location-and-datetime");
                callback.onResponse(response);
            }
        });
    }

}
