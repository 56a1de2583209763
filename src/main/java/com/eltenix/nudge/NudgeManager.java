/*
 * Sets up a location-tracking and push-messaging client for an Android app and runs the location
 * permission flow around it. A Builder collects settings and calls build2, which gets or makes one
 * shared NudgeManager. The constructor validates the settings and reports a status;
 * initializeNudge then persists notification settings, enables LocationService, creates a named
 * FirebaseApp and registers the user with the server through NudgeCoreClient. Permission progress
 * lives in NudgePreferences flags plus a first-alert timestamp, read and written by
 * showAlertIfNeeded, checkPermissionState, onRequestPermissionsResult and the delayed check. These
 * methods branch on device SDK and DialogUtils.targetSdkVersion and report integer codes to
 * PermissionCallback. The context, activity and preferences are static and are replaced by each
 * construction.
 */
package com.eltenix.nudge;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NudgeManager {
    /**
     * Shared instance handed out by getOrCreate and getInstance; getInstance returns null until
     * build2 has run at least once.
     */
    private static NudgeManager instance;
    /**
     * This field and the notification text, title, behavior, both disclosure flags and
     * federationId are assigned only at the end of the constructor. A rejected configuration
     * leaves them null, zero or at their true defaults.
     */
    private String apiKey;
    private String notificationText;
    private String notificationTitle;
    /**
     * A NotificationCompat visibility value, filtered by Builder.setBehavior and persisted as
     * persistentNotiBehavior.
     */
    private int notificationBehavior;
    /**
     * When false, onRequestPermissionsResult skips several callback codes, and the first
     * checkPermissionState call defers to scheduleDelayedCheck.
     */
    private boolean disclosureEnabled = true;
    /**
     * Decides whether a granted fine permission moves on to promptBackgroundLocation, both in
     * onRequestPermissionsResult and in the delayed check.
     */
    private boolean backgroundDisclosureEnabled = true;
    private String federationId;
    /**
     * Name under which this client's own FirebaseApp is created and later found by
     * isFirebaseAppInitialized, apart from the default app.
     */
    private final String firebaseAppName = "nudge";
    /**
     * Static, so the context from the most recent construction is what every instance and the
     * permission methods use.
     */
    static Context appContext;
    private StatusListener2 statusListener;
    /**
     * Stays null when the constructor returns early; only initializeNudge uses it, and only after
     * its ready check.
     */
    private NudgeCoreClient nudgeApi;
    /**
     * Set from the caller, then possibly replaced by validateConfig when the caller passed -1.
     */
    private int notificationIconResId;
    /**
     * Epoch seconds taken when this object is created. It serves as "now" when compared with the
     * stored FIRST_LAUNCH_SECONDS, and it is the value stored when the first alert path runs.
     */
    public long firstLaunchSeconds = System.currentTimeMillis() / 1000;
    /**
     * Minimum gap in seconds between the stored first-alert time and a later instance's creation
     * before the second alert path may run.
     */
    public long alertIntervalSeconds = 15;
    /**
     * Static and replaced by every construction; all flag reads and writes in this class go
     * through it.
     */
    private static NudgePreferences nudgePrefs;
    public PermissionCallback permissionCallback;
    /**
     * Static activity used for every permission check and for starting tracking.
     */
    static Activity activity;
    /**
     * Boxed flag set on every return path of validateConfig, so it is non-null once the
     * constructor has run. True means the settings were accepted; it turns false again when the
     * server call or token fetch fails.
     */
    private Boolean ready;
    private String statusMessage;

    /**
     * Created at class load, so forwardMessage works before any instance is built.
     */
    private static MyFirebaseMessagingService messagingService = new MyFirebaseMessagingService();

    /**
     * Writes the enabled flag and two fixed location settings to preferences before validating, so
     * these writes happen even for a rejected configuration.
     */
    public NudgeManager(Context applicationContext, Activity context, String apiKey, String notificationTitle,
                        String notificationText, int iconResId, StatusListener2 statusListener, String federationId, boolean nudgeEnabled,
                        int behavior, boolean disclosureEnabled, boolean backgroundDisclosureEnabled, PermissionCallback permissionCallback) {
        appContext = applicationContext;
        // Assigned before validateConfig so that its -1 fallback can overwrite this value.
        notificationIconResId = iconResId;
        activity = context;
        // Must be set before validateConfig, because setStatus reports the validation outcome to
        // this listener.
        this.statusListener = statusListener;
        nudgePrefs = new NudgePreferences(applicationContext);
        nudgePrefs.putBoolean("isNudgeEnabled", nudgeEnabled);
        nudgePrefs.putInt("orgDisaredAccuracy", 0);
        nudgePrefs.putInt("orgDistanceFilter", 25);
        this.permissionCallback = permissionCallback;
        Log.d("Nudge", "DEBUG Nudge enabled: " + nudgeEnabled);
        if(!validateConfig(applicationContext, context, apiKey, this.notificationText, iconResId, nudgeEnabled)){
            // Only a disabled configuration turns LocationService off. A bad context, activity or
            // key leaves the component as it was. DONT_KILL_APP keeps the process running while
            // the change applies.
            if (!nudgeEnabled) {
                applicationContext.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(applicationContext, LocationService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
            // Returning here leaves nudgeApi and the settings fields unset. The ready checks in
            // initializeNudge and onRequestPermissionsResult keep them from being used.
            return;
        }
        // Built only for accepted settings; NudgeCoreClient shares the static preferences with
        // this class.
        ServerWrapper api = new ServerWrapper(appContext);
        this.nudgeApi = new NudgeCoreClient(nudgePrefs, api);

        this.apiKey = apiKey;
        this.notificationText = notificationText;
        this.notificationTitle = notificationTitle;
        this.federationId = federationId;
        this.notificationBehavior = behavior;
        this.disclosureEnabled = disclosureEnabled;
        this.backgroundDisclosureEnabled = backgroundDisclosureEnabled;

    }

    /**
     * Only the first call constructs the instance, and a later call while it is not ready (its
     * configuration was rejected or its start failed) constructs it anew from its own arguments.
     * Later calls return a ready instance unchanged and ignore all of their arguments. The method is
     * synchronized so that two threads cannot both see null and build two instances.
     */
    private static synchronized NudgeManager getOrCreate(Context context, Activity activity, String apiKey, String notificationTitle,
                                                 String notificationText, int iconResId, StatusListener2 statusListener, String federationId,
                                                 boolean nudgeEnabled, int behavior, boolean disclosureEnabled, boolean backgroundDisclosureEnabled,
                                                 PermissionCallback permissionCallback) {
        if (instance == null || !instance.ready) {
            instance = new NudgeManager(context, activity, apiKey, notificationTitle,
                    notificationText, iconResId, statusListener, federationId, nudgeEnabled, behavior, disclosureEnabled, backgroundDisclosureEnabled, permissionCallback);
        }
        return instance;
    }

    public static NudgeManager getInstance() {
        return instance;
    }


    /**
     * Turns the system's answer to the location request into analytics events, tracking starts and
     * a PermissionCallback code. Device SDK and DialogUtils.targetSdkVersion decide whether fine
     * and background location arrive together or one at a time.
     */
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
        // Answers are ignored when the configuration was rejected or the start failed.
        if(!ready){
            return;
        }
        // Request code used for the location permission request
        if (requestCode == 123) {
            /***  For Android 11 and above **/
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                // With target R or above on Android 11+, each request carries a single permission,
                // so permissions[0] tells which one this answer is for.
                if(DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R){
                    if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            Log.d("Nudge", "ACCESS_FINE_LOCATION PERMISSION GRANTED ");
                            // Example: background disclosure on goes straight to the background
                            // step, and both flags off does too. Only disclosure on with
                            // background disclosure off reports 1 and stops there.
                            if(backgroundDisclosureEnabled || !disclosureEnabled) {
                                promptBackgroundLocation();
                            } else{
                                permissionCallback.onPermissionResult(1);
                            }
                            NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","When in use");
                        } else{
                            Log.d("Nudge", "ACCESS_FINE_LOCATION PERMISSION Deny ");
                            // Storing is bypass makes later checkPermissionState calls on this
                            // path report 3 instead of 2.
                            nudgePrefs.putBoolean("is bypass",true);
                            if(disclosureEnabled) {
                                permissionCallback.onPermissionResult(2);
                            }
                            NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Decline");
                        }
                    } else if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            LocationTracker.startBackgroundTrackingForActivity(activity, notificationText, notificationTitle);
                            Log.d("Nudge", "ACCESS_BACKGROUND_LOCATION PERMISSION  GRANTED ");
                            nudgePrefs.putBoolean("is bypass",true);
                            permissionCallback.onPermissionResult(4);
                            NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Accept");
                        } else if(androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            Log.d("Nudge", "Requested Background permissions : While using the app/ ask every time selected  ");
                            nudgePrefs.putBoolean("is bypass",true);
                            permissionCallback.onPermissionResult(1);
                            NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","When in use");
                        } else {
                            Log.d("Nudge", "ACCESS_BACKGROUND_LOCATION PERMISSION not GRANTED ");
                            permissionCallback.onPermissionResult(2);
                            nudgePrefs.putBoolean("is bypass",true);
                            NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Decline");
                        }
                    }
                } else {
                    // Below target R both permissions are requested together, so two results are
                    // expected. Both granted gives 4, only the first gives 1, and any other shape,
                    // including the empty array the platform sends for an interrupted request,
                    // gives 5.
                    if(grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                        LocationTracker.startTrackingForActivity(activity, notificationText, notificationTitle);
                        NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Accept");
                        Log.d("Nudge", "ACCESS_BACKGROUND_LOCATION PERMISSION  GRANTED ");
                        if(disclosureEnabled) {
                            permissionCallback.onPermissionResult(4);
                        }
                    } else if(grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_DENIED)){
                        NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","When in use");
                        Log.d("Nudge", " only while using the app/only this time  option selected ");
                        if(disclosureEnabled) {
                            permissionCallback.onPermissionResult(1);
                        }
                    } else{
                        NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Decline");
                        if(disclosureEnabled) {
                            permissionCallback.onPermissionResult(5);
                        }
                    }
                }
            } /** For Android 10  **/
            else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                // Android 10 uses the same paired request and the same 4, 1 and 5 mapping as the
                // branch above.
                if(grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                    LocationTracker.startTrackingForActivity(activity, notificationText, notificationTitle);
                    NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Accept");
                    Log.d("Nudge", "ACCESS_BACKGROUND_LOCATION PERMISSION  GRANTED ");
                    if(disclosureEnabled) {
                        permissionCallback.onPermissionResult(4);
                    }
                } else if(grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_DENIED)){
                    NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","When in use");
                    Log.d("Nudge", " only while using the app  option selected ");
                    if(disclosureEnabled) {
                        permissionCallback.onPermissionResult(1);
                    }
                } else{
                    NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Decline");
                    if(disclosureEnabled) {
                        permissionCallback.onPermissionResult(5);
                    }
                }
            } else{
                /** For Android < 10  **/
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationTracker.startTrackingForActivity(activity,notificationText,notificationTitle);
                    NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Accept");
                    if(disclosureEnabled) {
                        permissionCallback.onPermissionResult(4);
                    }
                } else {
                    NudgeAnalytics.sendLocationPermissionEvent(appContext,"Location Permission","Decline");
                    if(disclosureEnabled) {
                        permissionCallback.onPermissionResult(5);
                    }
                }
            }
        }
    }

    /**
     * Records the ready flag and message, forwards both to the listener when one is set, and
     * returns the flag so validateConfig can return in one statement. It is also called from the
     * background token task, so the listener can run off the main thread.
     */
    private Boolean setStatus(Boolean status, String statusMessage) {
        this.ready = status;
        this.statusMessage = statusMessage;
        if (this.statusListener != null) {
            this.statusListener.onStatusChanged(status, statusMessage);
        }
        return status;
    }

    /**
     * Checks run in order and stop at the first failure; each path sets ready and the message.
     * Example: the Builder's default key "" has length 0, under 16, giving false with "Invalid API
     * key.", while a 16-character key passes. A disabled configuration with a short key reports
     * the key error, yet the constructor still disables LocationService because it tests
     * nudgeEnabled on its own.
     */
    private Boolean validateConfig(Context applicationContext, Activity context, String apiKey, String notificationText, int iconResId, boolean nudgeEnabled) {
        if (applicationContext == null) {
            return setStatus(false, "Invalid application context.");
        }
        if (context == null) {
            return setStatus(false, "Invalid activity.");
        }
        if (apiKey.length() < 16) {
            return setStatus(false, "Invalid API key.");
        }
        // An icon of -1 is not an error; it is replaced with a platform color resource.
        if (iconResId == -1) {
            this.notificationIconResId = android.R.color.background_dark;
        }
        if (!nudgeEnabled) {
            return setStatus(false, "Not enabled");
        }
        // "Loading" means accepted. "Ready" is reported only after token registration succeeds in
        // initializeNudge.
        return setStatus(true, "Loading");
    }

    private void initializeNudge(String federationId) {

        // Not-ready instances do nothing here, so build2 returns them without any server work.
        if (!ready) {
            return;
        }

        String persistentNotiText = notificationText;
        String persistentNotiTitle = notificationTitle;
        int notiIconResId = notificationIconResId;
        int persistentNotiBehavior = notificationBehavior;
        // Writes the notification settings and disclosure flags to preferences on every
        // initialization, so a repeat build overwrites them with this instance's values.
        nudgePrefs.putString("persistentNotiText", persistentNotiText);
        nudgePrefs.putString("persistentNotiTitle", persistentNotiTitle);
        nudgePrefs.putInt("notiIconResId", notiIconResId);
        nudgePrefs.putInt("persistentNotiBehavior", persistentNotiBehavior);
        nudgePrefs.putBoolean("isDisclosureDialogEnabled", disclosureEnabled);
        nudgePrefs.putBoolean("isBackgroundDisclosureDialogEnabled", backgroundDisclosureEnabled);

        // Re-enables LocationService, undoing a disable made when an earlier configuration was
        // turned off.
        appContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(appContext, LocationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        NudgeAnalytics.initialize(appContext);

        // The named app is created at most once per process. FirebaseApp.initializeApp throws when
        // an app with the same name already exists, so the name is looked up first.
        if (!isFirebaseAppInitialized() && (appContext != null)) {
            String base64EncodedApiKey = appContext.getString(R.string.base64_encoded_firebase_api_key);
            String appId = appContext.getString(R.string.application_id);
            // The key resource is stored base64-encoded and is decoded with the platform Base64
            // before the options are built.
            String decodedApiKey = new String(Base64.decode(base64EncodedApiKey.getBytes(), Base64.DEFAULT));
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setApiKey(decodedApiKey)
                    .build();
            FirebaseApp.initializeApp(appContext, options, firebaseAppName);

        }

        // Read before the request so the returned user_id can be compared with the stored one.
        String userId = nudgePrefs.getString("nudgeUserId");
        String deviceId = nudgePrefs.getString("nudgeDeviceId");
        Log.d("Nudge", "User ID: " + userId);
        Log.d("Nudge", "Federation ID: " + this.federationId);
        // A null argument keeps the federationId set at construction or by an earlier call.
        if (federationId != null) {
            this.federationId = federationId;
        }
        // The request is asynchronous; checkPermissionState at the end of this method runs without
        // waiting for the response.
        nudgeApi.initializeNudge(apiKey, this.federationId, userId, deviceId, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // These run before user_id is read, so they happen even when the response
                    // lacks it and the catch below marks the instance not ready.
                    showAlertIfNeeded();
                    promptBackgroundLocation();
                    String newUserId = response.get("user_id").toString();
                    // Read at response time instead of reusing the deviceId read before the
                    // request.
                    String newDeviceId = nudgePrefs.getString("nudgeDeviceId");
                    // When the returned id equals the stored one, no token is registered and the
                    // status stays "Loading", because "Ready" is set only in registerToken's
                    // success callback.
                    if (!newUserId.equals(userId)) {
                        // We have a new user id. Ensure this device is registered for receiving messages, etc.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String token =  FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
                                    // Post the token to the Nudge server for this device.
                                    NudgeAnalytics.trackEvent(appContext,"User Created");
                                    nudgeApi.registerToken(newDeviceId, token, "", new ResponseCallback() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.d("Nudge", "initializeNudge.onResponse: " + response.toString());
                                            setStatus(true, "Ready");

                                        }

                                        @Override
                                        public void onError(String message, int statusCode) {
                                            Log.d("Nudge", "initializeNudge.onError: " + message);
                                        }
                                    });

                                } catch (IOException ex) {
                                    // A failed token fetch marks the instance not ready, so the
                                    // next build2 constructs a new one.
                                    String errorMessage = "Error getting firebase token: " + ex.getMessage();
                                    Log.e("Nudge", errorMessage);
                                    setStatus(false, errorMessage);
                                }

                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e("Nudge", e.getMessage());
                    // Clearing the shared access-token cache and setting ready to false makes the
                    // next getOrCreate build a fresh instance and start over.
                    ServerWrapper.accessTokensByService.clear();
                    setStatus(false, e.getMessage());
                }
            }

            @Override
            public void onError(String error, int statusCode) {
                Log.e("Nudge", error);
                ServerWrapper.accessTokensByService.clear();
                setStatus(false, error);
            }
        });
        // Runs as soon as the request is sent, before any server response arrives.
        checkPermissionState();
    }

    /**
     * Starts tracking at once when permission is already held. Otherwise it uses one-shot
     * preference flags and the stored timestamp to pick a first or second tracking start. The
     * first path stores FIRST_LAUNCH_SECONDS and ALERT_SHOWN_FIRST, and the second stores
     * ALERT_SHOWN_SECOND, which blocks that path on every later call.
     */
    public void showAlertIfNeeded() {
        if(LocationTracker.hasLocationPermission(activity)){
            LocationTracker.startTrackingForActivity(activity,notificationText,notificationTitle);
            return;
        }
        // When no time is stored, the default is this instance's own time, so the gap is 0 and the
        // second path cannot run.
        long firstLaunchSeconds = nudgePrefs.getLong("FIRST_LAUNCH_SECONDS", this.firstLaunchSeconds);
        boolean firstDialogShown = nudgePrefs.getBoolean("ALERT_SHOWN_FIRST", false);
        boolean alertShownSecond = nudgePrefs.getBoolean("ALERT_SHOWN_SECOND", false);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            if(DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R){
                // The flag is keyed by the permission name. It is written false before tracking
                // starts, so this first path does not run again while it stays false.
                if(nudgePrefs.isEnabled((Manifest.permission.ACCESS_FINE_LOCATION))){
                    nudgePrefs.putBooleanDeferred(Manifest.permission.ACCESS_FINE_LOCATION, false);
                    LocationTracker.startTrackingForActivity(activity,notificationText,notificationTitle);
                    nudgePrefs.putLong("FIRST_LAUNCH_SECONDS",this.firstLaunchSeconds);
                    nudgePrefs.putBoolean("ALERT_SHOWN_FIRST", true);
                }
            } else{
                // Below target R the key is the two permission names joined, matching the combined
                // request.
                if(nudgePrefs.isEnabled(Manifest.permission.ACCESS_BACKGROUND_LOCATION+Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    nudgePrefs.putBooleanDeferred(Manifest.permission.ACCESS_BACKGROUND_LOCATION+Manifest.permission.ACCESS_FINE_LOCATION, false);
                    LocationTracker.startTrackingForActivity(activity,notificationText,notificationTitle);
                    nudgePrefs.putLong("FIRST_LAUNCH_SECONDS",this.firstLaunchSeconds);
                    nudgePrefs.putBoolean("ALERT_SHOWN_FIRST", true);
                } else{
                    // Second path. Example: with the first alert stored at 1000, an instance
                    // created at 1020 gives a gap of 20, at least 15, so tracking starts again;
                    // one created at 1010 gives 10 and nothing happens.
                    if (firstDialogShown && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ) {
                        if(!alertShownSecond && (this.firstLaunchSeconds - firstLaunchSeconds) >= this.alertIntervalSeconds && !alertShownSecond) {
                            LocationTracker.startTrackingForActivity(activity, notificationText, notificationTitle);
                            nudgePrefs.putBoolean("ALERT_SHOWN_SECOND", true);
                        }
                    }
                }
            }

        } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
            // Android Q
            if(nudgePrefs.isEnabled(Manifest.permission.ACCESS_BACKGROUND_LOCATION+Manifest.permission.ACCESS_FINE_LOCATION))
            {
                nudgePrefs.putBooleanDeferred(Manifest.permission.ACCESS_BACKGROUND_LOCATION+Manifest.permission.ACCESS_FINE_LOCATION, false);
                LocationTracker.startTrackingForActivity(activity,notificationText,notificationTitle);
                nudgePrefs.putLong("FIRST_LAUNCH_SECONDS",this.firstLaunchSeconds);
                nudgePrefs.putBoolean("ALERT_SHOWN_FIRST", true);
            } else{
                if (firstDialogShown && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ) {
                    // On Android 10 the second path exists only for target below R.
                    if(DialogUtils.targetSdkVersion < Build.VERSION_CODES.R) {
                        if(!alertShownSecond && (this.firstLaunchSeconds - firstLaunchSeconds) >= this.alertIntervalSeconds && !alertShownSecond) {
                            LocationTracker.startTrackingForActivity(activity, notificationText, notificationTitle);
                            nudgePrefs.putBoolean("ALERT_SHOWN_SECOND", true);
                        }
                    }
                }
            }
        } else{
            //Android < 10
            if(nudgePrefs.isEnabled(Manifest.permission.ACCESS_FINE_LOCATION)){
                nudgePrefs.putBooleanDeferred(Manifest.permission.ACCESS_FINE_LOCATION, false);
                LocationTracker.startTrackingForActivity(activity,notificationText,notificationTitle);
                nudgePrefs.putLong("FIRST_LAUNCH_SECONDS",this.firstLaunchSeconds);
                nudgePrefs.putBoolean("ALERT_SHOWN_FIRST", true);
            } else{
                // No permission recheck is made here; the early return at the top of the method
                // handles a held permission.
                if (firstDialogShown) {
                    if(DialogUtils.targetSdkVersion < Build.VERSION_CODES.R){
                        if(!alertShownSecond && (this.firstLaunchSeconds - firstLaunchSeconds) >= this.alertIntervalSeconds
                                && !alertShownSecond) {
                            LocationTracker.startTrackingForActivity(activity,notificationText,notificationTitle);
                            nudgePrefs.putBoolean("ALERT_SHOWN_SECOND", true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Reports the current location permission state to PermissionCallback, or restarts the flow
     * through showAlertIfNeeded once the interval has passed. With disclosure disabled, the first
     * call instead schedules a check one second later and stores App Launch First time, so later
     * calls take the full path. It returns true on every path.
     */
    public boolean checkPermissionState(){
        long firstLaunchSeconds = nudgePrefs.getLong("FIRST_LAUNCH_SECONDS", this.firstLaunchSeconds);
        boolean firstDialogShown = nudgePrefs.getBoolean("ALERT_SHOWN_FIRST", false);
        boolean alertShownSecond = nudgePrefs.getBoolean("ALERT_SHOWN_SECOND", false);
        nudgePrefs.getBoolean("BACKGROUND_ALERT_SHOWN", false);
        boolean isBypass = nudgePrefs.getBoolean("is bypass",false);
        boolean isFThisTime = nudgePrefs.getBoolean("App Launch First time",false);
        if(disclosureEnabled || isFThisTime){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if(DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R){
                    // Android 11+ with target R: background granted reports 6, and fine-only
                    // reports 3.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.onPermissionResult(6);
                    }
                    else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.onPermissionResult(3);
                    }
                    else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                        // When fine location is denied and no first alert was recorded, nothing is
                        // reported.
                        if (firstDialogShown){
                            if(!disclosureEnabled && isBypass) {
                                permissionCallback.onPermissionResult(3);
                            }
                            else if(!isBypass && backgroundDisclosureEnabled) {
                                permissionCallback.onPermissionResult(2);
                                nudgePrefs.putBoolean("is bypass",true);
                            }else{
                                permissionCallback.onPermissionResult(3);
                            }
                        }
                    }
                } else {
                    // checkSelfPermission returns 0 for PERMISSION_GRANTED and -1 for
                    // PERMISSION_DENIED, so the sum is 0 only when both are granted. One denial
                    // gives -1 and two give -2.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.onPermissionResult(6);
                    }
                    else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.onPermissionResult(3);
                    }
                    else if ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                        if (firstDialogShown){
                            if(!disclosureEnabled){
                                permissionCallback.onPermissionResult(6);
                            } else {
                                if(alertShownSecond) {
                                    permissionCallback.onPermissionResult(6);
                                }
                                // Example: stored 1000 and this instance at 1010 gives a gap of
                                // 10, at most 15, so 6 is reported; at 1020 the gap of 20 calls
                                // showAlertIfNeeded. A gap of exactly 15 matches the first test,
                                // so 6 is reported.
                                if(((this.firstLaunchSeconds - firstLaunchSeconds) <= this.alertIntervalSeconds) && !alertShownSecond) {
                                    permissionCallback.onPermissionResult(6);
                                } else if(((this.firstLaunchSeconds - firstLaunchSeconds) >= this.alertIntervalSeconds) && !alertShownSecond) {
                                    showAlertIfNeeded();
                                }
                            }
                        }
                    }
                }

            } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // Android 10
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onPermissionResult(6);
                }
                else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onPermissionResult(3);
                }
                else if ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    if (firstDialogShown){
                        if(!disclosureEnabled){
                            permissionCallback.onPermissionResult(6);
                        }
                        else if (DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R){
                            permissionCallback.onPermissionResult(6);
                        }else {
                            if(alertShownSecond) {
                                permissionCallback.onPermissionResult(6);
                            }
                            if(((this.firstLaunchSeconds - firstLaunchSeconds) <= this.alertIntervalSeconds) && !alertShownSecond) {
                                permissionCallback.onPermissionResult(6);
                            }
                            else if(((this.firstLaunchSeconds - firstLaunchSeconds) >= this.alertIntervalSeconds) && !alertShownSecond) {
                                showAlertIfNeeded();
                            }
                        }
                    }
                }
            } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                // Android 9 and below
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onPermissionResult(6);
                }
                else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                    if (firstDialogShown){
                        if(!disclosureEnabled){
                            permissionCallback.onPermissionResult(6);
                        } else {
                            // Same rule below Android 10: target R or above skips the timed second
                            // attempt.
                            if (DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R){
                                permissionCallback.onPermissionResult(6);
                            } else {
                                if (alertShownSecond) {
                                    permissionCallback.onPermissionResult(6);
                                }
                                else if (((this.firstLaunchSeconds - firstLaunchSeconds) <= this.alertIntervalSeconds) && !alertShownSecond) {
                                    permissionCallback.onPermissionResult(6);
                                }
                                else if (((this.firstLaunchSeconds - firstLaunchSeconds) >= this.alertIntervalSeconds) && !alertShownSecond) {
                                    showAlertIfNeeded();
                                }
                            }

                        }
                    }
                }
            }
            else{
                permissionCallback.onPermissionResult(7);
            }
        } else{
            // The flags stored right after scheduling send the next call into the branch above,
            // and ALERT_SHOWN_FIRST makes its first-alert checks apply.
            scheduleDelayedCheck();
            nudgePrefs.putBoolean("App Launch First time",true);
            nudgePrefs.putBoolean("is bypass",true);
            nudgePrefs.putBoolean("ALERT_SHOWN_FIRST", true);
        }
        return true;
    }

    /**
     * Called by promptBackgroundLocation when background access is not granted yet. When fine
     * location is held and the background flag is set, it clears the flag and starts background
     * tracking. It then stores BACKGROUND_ALERT_SHOWN and resets is bypass to false, so
     * checkPermissionState can report 2 once more on the target R path.
     */
    public void onBackgroundLocationGranted() {

        nudgePrefs.getBoolean("BACKGROUND_ALERT_SHOWN", false);

        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED ) {
            if(nudgePrefs.isEnabled((Manifest.permission.ACCESS_BACKGROUND_LOCATION))){
                nudgePrefs.putBooleanDeferred(Manifest.permission.ACCESS_BACKGROUND_LOCATION, false);
                LocationTracker.startBackgroundTrackingForActivity(activity,notificationText, notificationTitle);
                nudgePrefs.putBoolean("BACKGROUND_ALERT_SHOWN", true);
                nudgePrefs.putBoolean("is bypass",false);
            }
        }
    }

    /**
     * Acts only on Android 11+ with target R or above. Other combinations request background
     * location together with fine location, as onRequestPermissionsResult shows.
     */
    public void promptBackgroundLocation() {

        if(DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)){
                    onBackgroundLocationGranted();
                }else{
                    // Background access is already granted, so tracking starts directly with no
                    // prompt.
                    LocationTracker.startBackgroundTrackingForActivity(activity,notificationText, notificationTitle);
                }
            }
        }
    }

    /**
     * Hands a received remote message to the static messaging service object; it needs no built
     * instance.
     */
    public static void forwardMessage(RemoteMessage message) {
        messagingService.onMessageReceived(message);
    }

    /**
     * Defaults below are used for anything not set. Only the context, activity and an API key of
     * at least 16 characters are needed to pass validation.
     */
    public static class Builder {
        private Context context = null;
        private Activity activity = null;
        /**
         * -1 means no icon; validateConfig substitutes a platform color resource.
         */
        private int iconResId = -1;
        /**
         * An empty key fails the 16-character check, so a configuration without setApiKey is
         * rejected.
         */
        private String apiKey = "";
        private String notificationTitle = "App is running";
        private String notificationText = "Our service provides real-time messaging";
        private StatusListener2 statusListener = null;
        /**
         * Left null, it makes initializeNudge keep the instance's existing federationId.
         */
        private String federationId = null;
        private boolean nudgeEnabled = true;
        /**
         * 0 is NotificationCompat.VISIBILITY_PRIVATE.
         */
        private int behavior = 0;
        private boolean disclosureEnabled = true;
        private boolean backgroundDisclosureEnabled = true;
        private PermissionCallback permissionCallback = null;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setNotificationText(String notificationText) {
            // Null or blank input is ignored and keeps the previous value; for example "  " trims
            // to length 0.
            if (notificationText != null && notificationText.trim().length() > 0) {
                this.notificationText = notificationText;
            }
            return this;
        }

        public Builder setNotificationTitle(String notificationTitle) {
            if (notificationTitle != null && notificationTitle.trim().length() > 0) {
                this.notificationTitle = notificationTitle;
            }
            return this;
        }
        public Builder setBehavior(int behavior) {
            // Only VISIBILITY_PUBLIC (1) and VISIBILITY_PRIVATE (0) are accepted.
            // VISIBILITY_SECRET (-1) or any other value is ignored and leaves the previous one.
            if (behavior == NotificationCompat.VISIBILITY_PUBLIC || behavior == NotificationCompat.VISIBILITY_PRIVATE) {
                this.behavior = behavior;
            }
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setStatusListener(StatusListener2 callback) {
            this.statusListener = callback;
            return this;
        }

        public Builder setNudgeEnabled(boolean enabled) {
            this.nudgeEnabled = enabled;
            return this;
        }

        public Builder setDisclosureEnabled(boolean enabled) {
            this.disclosureEnabled = enabled;
            return this;
        }

        public Builder setBackgroundDisclosureEnabled(boolean enabled) {
            this.backgroundDisclosureEnabled = enabled;
            return this;
        }

        public Builder setPermissionCallback(PermissionCallback permissionCallback) {
            this.permissionCallback = permissionCallback;
            return this;
        }

        /**
         * initializeNudge runs on every call. A repeat build reuses a ready instance but passes
         * this builder's federation id.
         */
        public NudgeManager build2() {
            NudgeManager nudge = NudgeManager.getOrCreate(this.context,this.activity, this.apiKey, this.notificationTitle,
                    this.notificationText,  this.iconResId, this.statusListener, this.federationId, this.nudgeEnabled, this.behavior, this.disclosureEnabled, this.backgroundDisclosureEnabled,
                    this.permissionCallback);
            // When validation rejected the settings, ready is false and this returns at once.
            // Callers learn the outcome through the status listener, not from the returned object.
            nudge.initializeNudge(this.federationId);
            return nudge;
        }
    }

    /**
     * Receives (true, "Loading") on acceptance, (true, "Ready") after token registration, or false
     * with the reason text.
     */
    public interface StatusListener2 {
        public void onStatusChanged(Boolean status, String message);
    }

    /**
     * Receives the integer codes 1 to 7 sent by the permission methods of NudgeManager.
     */
    public interface PermissionCallback {
        public void onPermissionResult(int permissionState);
    }

    /**
     * Scans the process's FirebaseApp list by name; without a context it reports false.
     */
    private boolean isFirebaseAppInitialized() {
        if (appContext != null) {
            // Enumerate current apps and check whether we have already created one with the given name.
            List<FirebaseApp> firebaseApps = FirebaseApp.getApps(appContext);
            for (FirebaseApp app: firebaseApps) {
                if (app.getName().equals(firebaseAppName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts a one-off permission report to run after 1000 ms; checkPermissionState uses it on its
     * first call when disclosure is disabled.
     */
    private void scheduleDelayedCheck() {
        // Read once here, so the runnable uses the value from scheduling time even if the flag
        // changes during the delay.
        boolean backgroundSecond = nudgePrefs.getBoolean("BACKGROUND_ALERT_SHOWN", false);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if(DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R) {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onPermissionResult(6);
                        }
                        else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED ) {
                            // Fine granted: the background step runs only if its alert was never
                            // stored and background disclosure is on; otherwise 3 is reported.
                            if(!backgroundSecond && backgroundDisclosureEnabled) {
                                promptBackgroundLocation();
                            }
                            else {
                                permissionCallback.onPermissionResult(3);
                            }
                        }
                        else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_DENIED ) {
                            permissionCallback.onPermissionResult(3);
                        }
                    } else {
                        // Same sum test as in checkPermissionState: 0 only when both are granted.
                        // Below target R, anything short of fine location alone reports 6.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onPermissionResult(6);
                        }
                        else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onPermissionResult(3);
                        }
                        else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)+ androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            permissionCallback.onPermissionResult(6);
                        }
                    }
                }
                else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                    // Android 10: full grant reports 6, fine-only reports 3, and every other state
                    // reports 6.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)  == PackageManager.PERMISSION_GRANTED){
                        permissionCallback.onPermissionResult(6);
                    }
                    else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.onPermissionResult(3);
                    }
                    else if ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) != PackageManager.PERMISSION_GRANTED){
                        permissionCallback.onPermissionResult(6);
                    }
                }
                else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                    // Android 9 and below
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.onPermissionResult(6);
                    }
                    else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.onPermissionResult(6);
                    }
                }
                else{
                    permissionCallback.onPermissionResult(7);
                }

            }
        }, 1000);


    }
}
