/*
 * Requests fused location updates that are delivered as broadcasts to LocationReceiver and,
 * depending on device API level, target SDK and background-location permission, also starts
 * LocationService as a foreground service. The two activity entry points run a permission check
 * first. When it passes, they call startLocationUpdates with NudgeManager.appContext; when it
 * fails, they show a DialogUtils dialog instead. The only shared state is the static client, which
 * each start call replaces.
 */
package com.eltenix.nudge;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationTracker {
    private static FusedLocationProviderClient locationClient;
    /**
     * Indexed by the stored "orgDisaredAccuracy" preference, so that value must be 0 to 3; any
     * other value throws ArrayIndexOutOfBoundsException at the setPriority call.
     */
    private static final int[] accuracyPriorities = {
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
            LocationRequest.PRIORITY_LOW_POWER,
            LocationRequest.PRIORITY_NO_POWER
    };
    private static NudgePreferences settings;
    public static void startLocationUpdates(Context context, String event, String orgcode) {
        if (context == null) {
            return;
        }
        //if fine location permission is not granted, return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }

        int apiLevel = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
        NudgePreferences prefs = new NudgePreferences(context);


        LocationRequest request = new LocationRequest();
        request.setPriority(accuracyPriorities[prefs.getInt("orgDisaredAccuracy")]);
        // Integer division by four truncates, so a stored filter of 50 gives a smallest
        // displacement of 12 metres.
        request.setSmallestDisplacement(prefs.getInt("orgDistanceFilter") / 4);
        request.setInterval(10 * 1000L); // ten seconds
        request.setFastestInterval(5 * 1000L); // five seconds
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        Intent intent = new Intent(context, LocationReceiver.class);
        intent.setAction("processUpdate");
        // The fixed request code and action make every call resolve to the same PendingIntent, so
        // a repeated start replaces the earlier request rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 123, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        locationClient.requestLocationUpdates(request, pendingIntent);
        Intent locationIntent = new Intent(context, LocationService.class);
        boolean backgroundGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
// Above API 29 with target 30+, the foreground service is only started with background location permission;
// on API 29, and above it with a lower target, only with both fine and background location permission, as
// LocationService goes to the foreground only then.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Compares the app's target SDK, read from ApplicationInfo, not the device level.
            if (apiLevel >= 30) {
                if (backgroundGranted) {
                    ContextCompat.startForegroundService(context, locationIntent);
                } else {
                    LocationService.createNotificationChannel2();
                    Log.d("LocationManager", "stop startforeground service");
                }
            }else if (backgroundGranted) {
                ContextCompat.startForegroundService(context, locationIntent);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || backgroundGranted) {
            ContextCompat.startForegroundService(context, locationIntent);
        }

    }

    /**
     * The activity is used only for the permission check; tracking and the dialog both use the
     * application context.
     */
    public static void startTrackingForActivity(Activity activity, String begin, String name) {
        if(hasLocationPermission(activity)) {
            startLocationUpdates(NudgeManager.appContext, begin, name);
        } else {
            DialogUtils.showDisclosureDialog(NudgeManager.appContext);
        }
    }
    /**
     * Sums two check results: granted is 0 and denied is -1, so the sum equals granted only when
     * both are granted. For example, fine granted (0) plus background denied (-1) gives -1 and
     * returns false. Only devices above API 29 whose DialogUtils target is R or higher skip the
     * background check.
     */
    public static boolean hasLocationPermission(Activity activity) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if(DialogUtils.targetSdkVersion >= Build.VERSION_CODES.R){
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
            }else{
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) + ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    public static void startBackgroundTrackingForActivity(Activity activity, String begin, String name) {
        if(canTrackInBackground(activity)) {
            startLocationUpdates(NudgeManager.appContext, begin, name);
        } else {
            DialogUtils.showBackgroundExplanationDialog(NudgeManager.appContext);
        }
    }
    /**
     * For example, on an API 30 device, an app targeting 29 gets true without background
     * permission, while one targeting 30 needs that permission to be granted.
     */
    public static boolean canTrackInBackground(Activity activity) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || // no separate check up to API 29
                DialogUtils.targetSdkVersion < Build.VERSION_CODES.R || // if app targeting <API 30, we can use old permission flow
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PermissionChecker.PERMISSION_GRANTED; // if has permission, we're good to go
    }
}
