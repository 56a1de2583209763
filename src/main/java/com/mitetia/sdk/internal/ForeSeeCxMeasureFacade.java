package com.mitetia.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.ForeSeeLifecycleCallbacks;
import com.mitetia.sdk.common.b_2;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.events.f;
import com.mitetia.sdk.common.events.g;
import com.mitetia.sdk.common.f.a;
import com.mitetia.sdk.common.h.c;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

import java.util.Locale;

/**
 * Activity callbacks named a to d go to trackingContext; the onActivity* callbacks go to
 * stateManager instead.
 */
public class ForeSeeCxMeasureFacade implements f, g, a {
	protected ForeSeeCxMeasureFacade() {}
	public static Locale prevLocale = null;
	private com.mitetia.sdk.common.g.f stateManager;

	public ForeSeeCxMeasureFacade(Application application, TrackingContext trackingContext) {
			// Must be set first: the following lines register this object and call getTracker(),
			// which reads this field.
			this.trackingContext = trackingContext;
		stateManager = com.mitetia.sdk.common.g.f.a(application);
		stateManager.a(this);
				this.trackingContext.addObserver(this);
		ForeSeeLifecycleCallbacks.registerActivityLifecycleCallbacks(this);

		DebugCommandHelper.getInstance().initialize(getTracker().getContext());
		DebugCommandHelper.getInstance().registerCallback(new DebugCommandCallbackImpl(), null);
	}

	@Override
	public void J() {
		Runnable expirePersistentState = new Runnable() {
			@Override
			public void run() {
				b_2.a(b_2.a.INFO,LogTags.SDK_COMMON, "ForeSee session started");
				trackingContext.applicationLaunched();
			}
		};

		// applicationLaunched runs inside the task handed to c.R(), not directly here; K below
		// calls applicationExited directly.
		c.R().submit(expirePersistentState);
	}

		@Override
		public void K() {
			b_2.a(b_2.a.INFO,LogTags.SDK_COMMON,"ForeSee session ended");
			trackingContext.applicationExited();
		}

		public static void checkLocale(Activity activity) {
				Locale currentLocale = activity.getResources().getConfiguration().locale;
				// The first call only records the locale; later calls reload the local config only
				// when the locale changed.
				if(prevLocale != null){
					if(!prevLocale.equals(currentLocale)){
					b_2.a(b_2.a.INFO, LogTags.CONFIG, "Updating config for locale change");
					ForeSee.useLocalConfig(activity.getApplication());
					}
				}
				// prevLocale is static, so the comparison spans all activities and all facade
				// instances.
				prevLocale = currentLocale;
		}
	@Override
	public void a(Activity activity) {
		trackingContext.onActivityStarted(activity);

	}
	@Override
	public void a(Activity activity, Bundle savedInstanceState) {
	}
	@Override
	public void b(Activity activity) {
		// The locale check comes first so any config reload happens before the tracker's resume
		// handling.
		checkLocale(activity);
		trackingContext.onActivityResumed(activity);
	}
	@Override
	public void b(Activity activity, Bundle outState) {
	}
	@Override
	public void c(Activity activity) {
		trackingContext.onActivityPaused(activity);
	}
	@Override
	public void d(Activity activity) {
		trackingContext.onActivityStopped(activity);
	}
	@Override
	public void e(Activity activity) {
	}
	public TrackingContext getTracker() {
		return trackingContext;
	}
		TrackingContext trackingContext;
		@Override
	public void l(String sessionId) {
		// this event is not used at this time
	}

	@Override
	public void m(String sessionId) {
		// this event is not used at this time
	}

	@Override
	public void n(String sessionId) {
		// this event is not used at this time
	}

	@Override
	public void o(String sessionId) {
	}

	@Override
	public void p(String oldSessionId) {

	}

	@Override
	public void onReactivated() {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		stateManager.onActivityPaused(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		stateManager.onActivityResumed(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		stateManager.onActivityStarted(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		stateManager.onActivityStopped(activity);
	}

}
