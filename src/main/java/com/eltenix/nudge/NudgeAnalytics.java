/*
 * Sends analytics events through the Segment Analytics singleton and adds device, user and
 * endpoint properties to each one. initialize should run first: it registers the singleton that
 * Analytics.with later returns, and it caches the active network info in a static field that
 * addDeviceProperties reads. Each sender builds a Properties map and passes it to
 * trackEventWithProperties. That method adds the device data and, for notification events, the
 * last stored coordinates, then tracks the event. User and organization values are read from
 * NudgePreferences at send time, so they show whatever was stored by then.
 */
package com.eltenix.nudge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

public class NudgeAnalytics {


    private static final String deviceModel = Build.MODEL;
    private static final String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
    /**
     * Set by isNetworkAvailable and sent as the "network" property. It stays null until that
     * method runs with a valid context. After that it keeps the last value read, so later events
     * can carry network info that is out of date.
     */
    private static NetworkInfo networkInfo;
    private static NudgePreferences nudgePreferences;
    /**
     * Event names for which trackEventWithProperties attaches the stored last latitude and
     * longitude. The list comes from Arrays.asList, so its size is fixed.
     */
    public static final List<String> notificationEvents = Arrays.asList("User Tapped Notification", "User Received Notification");


    public static void initialize(Context appContext) {
        try {
            if(appContext != null) {
                // The write key comes from a string resource. setSingletonInstance makes this
                // instance the one that Analytics.with returns in trackEventWithProperties.
                Analytics analytics = new Analytics.Builder(appContext, appContext.getString(R.string.analytics_write_key)).build();
                Analytics.setSingletonInstance(analytics);
            } else {
                Log.d("NudgeAnalytics", "Application context not defined, so analytics instance will not be initialized.");
            }
        } catch (Exception exception) {
            Log.e("NudgeAnalytics", "initAnalyticsClient: " + exception.getLocalizedMessage());
        }
        // Called only to refresh networkInfo; its boolean result is ignored.
        isNetworkAvailable(appContext);
        nudgePreferences = new NudgePreferences(appContext);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Stored before the check, so later events carry this network info even when the
            // method returns false.
            networkInfo = connectivityManager.getActiveNetworkInfo();
            return (connectivityManager.getActiveNetworkInfo() != null && networkInfo.isAvailable()
                    && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void trackEvent(Context appContext, String event) {
        try {
            Properties properties = new Properties();
            // Passes an empty Properties, so the event carries only the device properties and, for
            // notification events, the location properties.
            trackEventWithProperties(appContext, event, properties);
        } catch (Exception e) {
            Log.e("NudgeAnalytics", "NudgeAnalytics Exception:" + e.getLocalizedMessage());
        }
    }

    public static void trackEventWithProperties(Context appContext, String event, Properties properties){
        // Rebuilt from the given context on every call, so each event reads the preferences file
        // directly.
        nudgePreferences = new NudgePreferences(appContext);
        // The caller's Properties object gets the device keys and is the same object sent below.
        // Any caller value under one of those keys is overwritten.
        properties = addDeviceProperties(properties, appContext);
        if(notificationEvents.contains(event)){
            // These values are null when no location was saved under these keys.
            properties.putValue("latitude", nudgePreferences.getString("lastLatitude"));
            properties.putValue("longitude", nudgePreferences.getString("lastLongitude"));
        }
        Analytics.with(appContext).track(event, properties);
    }

    /**
     * Adds a fixed set of device, user, endpoint and time keys to properties in place and returns
     * that same object.
     */
    private static Properties addDeviceProperties(Properties properties, Context context) {
        nudgePreferences = new NudgePreferences(context);
        properties.putValue("device_model",deviceModel);
        properties.putValue("device_platform","android");
        properties.putValue("device_platform_version",sdkVersion);
        // The NetworkInfo object itself is stored, or null if no network check has run yet.
        properties.putValue("network",networkInfo);
        properties.putValue("organization_id",nudgePreferences.getString("nudgeOrganizationId"));
        properties.putValue("organization_name",nudgePreferences.getString("nudgeOrganizationName"));
        properties.putValue("user_name",nudgePreferences.getString("userName"));
        properties.putValue("user_email",nudgePreferences.getString("userEmail"));
        properties.putValue("user_id",nudgePreferences.getString("nudgeUserId"));
        properties.putValue("device_id",nudgePreferences.getString("nudgeDeviceId"));
        properties.putValue("Nudge-Api-Version", "3.0.10");
        // Milliseconds since the epoch. The Timestamp round trip returns the same value, so 1500
        // becomes the string "1500".
        Long tsLong = System.currentTimeMillis();
        Timestamp ts = new Timestamp(tsLong);
        properties.putValue("timestamp", Long.toString(ts.getTime()));
        properties.putValue("build", "release");
        // These three resources are the same base URLs that ServerWrapper resolves by service
        // name.
        properties.putValue("core_url", context.getString(R.string.NudgeCore));
        properties.putValue("push_url", context.getString(R.string.NudgePush));
        properties.putValue("tokendealer_url", context.getString(R.string.NudgeTokendealer));

        return properties;
    }

    /**
     * Puts the message fields under message_* keys. Unlike trackEvent, any exception from tracking
     * reaches the caller.
     */
    public static void sendMessageEvent(Context appContext, String event, String title, String name, String description, String body, String id){
        Properties properties = new Properties();
        properties.putValue("message_name",name);
        properties.putValue("message_title",title);
        properties.putValue("message_body",body);
        properties.putValue("message_description",description);
        properties.putValue("message_id",id);
        trackEventWithProperties(appContext, event, properties);
    }

    /**
     * Same as sendMessageEvent, plus message_url.
     */
    public static void sendMessageEventWithUrl(Context appContext, String event, String title, String name, String description, String body, String id, String url){
        Properties properties = new Properties();
        properties.putValue("message_name",name);
        properties.putValue("message_title",title);
        properties.putValue("message_body",body);
        properties.putValue("message_description",description);
        properties.putValue("message_id",id);
        properties.putValue("message_url",url);
        trackEventWithProperties(appContext, event, properties);
    }

    /**
     * Returns at once. The event is built and tracked later on the main thread, so the caller
     * never sees exceptions raised there.
     */
    public static void sendMessageEventAsync(Context appContext, String event, String title, String name, String description, String body, String id, String url, Boolean suppress){
        // The arguments are copied to final locals so the anonymous Runnable can capture them.
        final Context c = appContext;
        final String e = event;
        final String t = title;
        final String n = name;
        final String ds = description;
        final String b = body;
        final String i = id;
        final String u = url;
        final Boolean sup = suppress;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties properties = new Properties();
                properties.putValue("message_name",n);
                properties.putValue("message_title",t);
                properties.putValue("message_body",b);
                properties.putValue("message_description",ds);
                properties.putValue("message_id",i);
                properties.putValue("message_url",u);
                properties.putValue("message_suppress",sup);
                trackEventWithProperties(c, e, properties);
            }
        });
    }

    /**
     * Reports the permission value the caller passes, under location_permission.
     */
    public static void sendLocationPermissionEvent(Context appContext, String event, String cachedPermission){
        Properties properties = new Properties();
        properties.putValue("location_permission",cachedPermission);
        trackEventWithProperties(appContext, event, properties);
    }
}
