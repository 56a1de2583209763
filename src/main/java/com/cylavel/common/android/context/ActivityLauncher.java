/*
 * Builds an Intent through chained calls and starts it in one of two ways: from the application
 * context as a new task, or from the activity that was current at creation for a result. The
 * launcher copies any intent it is given, so flag and extra changes stay local. The static helpers
 * each chain create, setTargetClass, optional extras and a launch method. Every launch path ends
 * with ActivityBackstack.clearTopFromIntent on the same intent.
 */
package com.cylavel.common.android.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.function.Consumer2;

import java.io.Serializable;
import java.util.Map;

/**
 * Fluent API for launching an Activity.
 */
public class ActivityLauncher {
	/**
	 * withExtra stores its value under this key.
	 */
	public static final String DEFAULT_EXTRA_KEY = "com.cylavel.common.DEFAULT_EXTRA_NAME";

	private final Activity activity;
	private final Intent intent;
	private boolean animated;

	private ActivityLauncher(Activity activity) { this(activity, null); }
	/**
	 * Copies the given Intent, so adding flags or extras here leaves the caller's Intent
	 * unchanged.
	 */
	private ActivityLauncher(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent == null ? new Intent() : new Intent(intent);
	}

	/**
	 * The current activity is captured once, when the launcher is created; only the ForResult
	 * paths and finishAndLaunchTo use it.
	 */
	public static ActivityLauncher create() { return new ActivityLauncher(ResourceUtils.getCurrentActivity()); }
	public static ActivityLauncher fromIntent(Intent intent) { return new ActivityLauncher(ResourceUtils.getCurrentActivity(), intent); }

	public static void start(Class<? extends Activity> activityClass) {
		create().setTargetClass(activityClass).launchForDefaultResult();
	}
	public static void startWithExtra(Class<? extends Activity> activityClass, Object extra) {
		create().setTargetClass(activityClass).withExtra(extra).launchForDefaultResult();
	}
	public static void startWithNamedExtra(Class<? extends Activity> activityClass, String key, Object extra) {
		create().setTargetClass(activityClass).withNamedExtra(key, extra).launchForDefaultResult();
	}
	public static void startForResult(Class<? extends Activity> activityClass, int requestCode) {
		create().setTargetClass(activityClass).launchForResult(requestCode);
	}
	public static void startForResultWithExtra(Class<? extends Activity> activityClass, int requestCode, Object extra) {
		create().setTargetClass(activityClass).withExtra(extra).launchForResult(requestCode);
	}
	public static void startForResultWithSerializable(Class<? extends Activity> activityClass, int requestCode, String key, Serializable extra) {
		create().setTargetClass(activityClass).withNamedExtra(key, extra).launchForResult(requestCode);
	}
	public static void startForResultWithParcelable(Class<? extends Activity> activityClass, int requestCode, String key, Parcelable extra) {
		create().setTargetClass(activityClass).withNamedExtra(key, extra).launchForResult(requestCode);
	}
	public static void startAndFinish(Class<? extends Activity> activityClass) {
		create().setTargetClass(activityClass).launchForResultAndFinish();
	}
	/**
	 * Sets the extra before the target class; the order does not affect the resulting intent.
	 */
	public static void startWithExtraAndFinish(Class<? extends Activity> activityClass, Object extra) {
		create().withExtra(extra).launchForResultAndFinishTo(activityClass);
	}

	public ActivityLauncher withExtra(Object value) { return withNamedExtra(DEFAULT_EXTRA_KEY, value); }
	public ActivityLauncher withNamedExtra(String key, Object value) { AndroidUtils.putExtra2(intent, key, value); return this; }
	public ActivityLauncher addFlags(int flags) { intent.addFlags(flags); return this; }
	public ActivityLauncher setFlags(int flags) { intent.setFlags(flags); return this; }
	/**
	 * The component is resolved against the application context, not the captured activity.
	 */
	public ActivityLauncher setTargetClass(Class<? extends Activity> c) { intent.setClass(AppContextHolder.appContext, c); return this; }
	public ActivityLauncher withExtraProvider(Consumer2<Map<Object, Object>> provider) {
		// Stores the provider itself as an extra under EnhancedActivity.EXTRA_PARCEL_KEY.
		return withNamedExtra(EnhancedActivity.EXTRA_PARCEL_KEY, provider);
	}
	/**
	 * Only the ForResult launch paths apply the transition; launch() ignores it.
	 */
	public ActivityLauncher withTransition() { animated = true; return this; }

	public void launchTo(Class<? extends Activity> activityClass) { setTargetClass(activityClass).launch(); }
	/**
	 * The captured activity is finished before the next one starts; a null activity is skipped.
	 */
	public void finishAndLaunchTo(Class<? extends Activity> activityClass) {
		if(activity != null)
			activity.finish();
		setTargetClass(activityClass).launch();
	}

	public void launch() {
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
		// context such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.appContext.startActivity(intent);
		ActivityBackstack.clearTopFromIntent(intent);
	}

	// 32188 is the default request code
	public void launchForDefaultResult() { launchForResult(32188); }
	public void launchForDefaultResultTo(Class<? extends Activity> activityClass) {
		setTargetClass(activityClass).launchForDefaultResult();
	}

	/**
	 * Requires a captured activity. The transition override must follow the start call to apply to
	 * this launch.
	 */
	public void launchForResult(int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		if(animated)
			activity.overridePendingTransition(AppContextHolder.enterAnimation, AppContextHolder.exitAnimation);
		ActivityBackstack.clearTopFromIntent(intent);
	}
	public void launchForResultTo(Class<? extends Activity> activityClass, int requestCode) { setTargetClass(activityClass).launchForResult(requestCode); }

	/**
	 * Uses the same default request code, finishes the caller right after the start, then applies
	 * the transition.
	 */
	public void launchForResultAndFinish() {
		activity.startActivityForResult(intent, 32188);
		activity.finish();
		if(animated)
			activity.overridePendingTransition(AppContextHolder.enterAnimation, AppContextHolder.exitAnimation);
		ActivityBackstack.clearTopFromIntent(intent);
	}
	public void launchForResultAndFinishTo(Class<? extends Activity> activityClass) { setTargetClass(activityClass).launchForResultAndFinish(); }

	/**
	 * The static launch, launchForResultWithExtra and startForResult overloads are aliases for the
	 * start helpers.
	 */
	public static void launchForResultWithExtra(Class<? extends Activity> activityClass, int requestCode, Object extra) {
		startForResultWithExtra(activityClass, requestCode, extra);
	}

	public static void launch(Class<? extends Activity> activityClass) {
		start(activityClass);
	}

	public static void startForResult(Class<? extends Activity> activityClass, int requestCode, Object extra) {
		startForResultWithExtra(activityClass, requestCode, extra);
	}
}
