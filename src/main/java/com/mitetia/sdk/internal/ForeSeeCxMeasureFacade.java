/*
 * Bridges an application's activity lifecycle and session events to a TrackingContext and a
 * LifecycleManager. The constructor wires everything once: it becomes a session listener of the
 * manager, an observer of the tracking context and an activity-callback receiver, then initializes
 * DebugCommandHelper with the tracker's context and registers a callback that declines all
 * commands. Session start and end are logged and turned into applicationLaunched and
 * applicationExited on the tracker. Resume also runs a locale check that can reload local
 * configuration.
 */
package com.mitetia.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.ForeSeeLifecycleCallbacks;
import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.events.ActivityCallbacks;
import com.mitetia.sdk.common.events.ReplaySessionListener;
import com.mitetia.sdk.common.f.SessionListener;
import com.mitetia.sdk.common.g.LifecycleManager;
import com.mitetia.sdk.common.h.ExecutorProvider;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

import java.util.Locale;

/**
 * The *2 activity callbacks go to trackingContext; the onActivity* callbacks go to
 * stateManager instead.
 */
public class ForeSeeCxMeasureFacade implements ActivityCallbacks, ReplaySessionListener, SessionListener {
	/**
	 * Leaves stateManager and trackingContext null and registers nothing; the stub subclass relies
	 * on it and overrides every method here that would dereference those fields.
	 */
	protected ForeSeeCxMeasureFacade() {}
	/**
	 * Static, so every instance shares it; it stays null until the first checkLocale call, so the
	 * first resume only records the locale.
	 */
	public static Locale prevLocale = null;
	private LifecycleManager stateManager;

	public ForeSeeCxMeasureFacade(Application application, TrackingContext trackingContext) {
			// Must be assigned before the DebugCommandHelper calls below, which read it back
			// through getTracker() to get a context.
			this.trackingContext = trackingContext;
		stateManager = LifecycleManager.initialize(application);
		stateManager.addSessionListener(this);
				this.trackingContext.addObserver(this);
		ForeSeeLifecycleCallbacks.registerActivityLifecycleCallbacks(this);

		DebugCommandHelper.getInstance().initialize(getTracker().getContext());
		DebugCommandHelper.getInstance().registerCallback(new DebugCommandCallbackImpl(), null);
	}

	@Override
	public void onSessionStarted() {
		Runnable expirePersistentState = new Runnable() {
			@Override
			public void run() {
				SdkLogger.logMessage(SdkLogger.LogLevel.INFO,LogTags.SDK_COMMON, "ForeSee session started");
				trackingContext.applicationLaunched();
			}
		};

		// applicationLaunched runs inside the task handed to the executor, not directly here; onSessionEnded below
		// calls applicationExited directly.
		ExecutorProvider.getExecutor().submit(expirePersistentState);
	}

		@Override
		public void onSessionEnded() {
			SdkLogger.logMessage(SdkLogger.LogLevel.INFO,LogTags.SDK_COMMON,"ForeSee session ended");
			trackingContext.applicationExited();
		}

		/**
		 * Compares with Locale.equals against the locale seen on the previous call, then stores
		 * the current one either way. For example, resumes in en_US, then fr_FR, then fr_FR give
		 * one reload, on the second call only.
		 */
		public static void checkLocale(Activity activity) {
				Locale currentLocale = activity.getResources().getConfiguration().locale;
				if(prevLocale != null){
					if(!prevLocale.equals(currentLocale)){
					SdkLogger.logMessage(SdkLogger.LogLevel.INFO, LogTags.CONFIG, "Updating config for locale change");
					ForeSee.useLocalConfig(activity.getApplication());
					}
				}
				prevLocale = currentLocale;
		}
	@Override
	public void onActivityStarted2(Activity activity) {
		trackingContext.onActivityStarted(activity);

	}
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
	@Override
	public void onActivityResumed2(Activity activity) {
		// The locale check runs before the tracking context is told about the resume.
		checkLocale(activity);
		trackingContext.onActivityResumed(activity);
	}
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
	@Override
	public void onActivityPaused2(Activity activity) {
		trackingContext.onActivityPaused(activity);
	}
	@Override
	public void onActivityStopped2(Activity activity) {
		trackingContext.onActivityStopped(activity);
	}
	@Override
	public void onActivityDestroyed(Activity activity) {
	}
	public TrackingContext getTracker() {
		return trackingContext;
	}
		TrackingContext trackingContext;
		@Override
	public void onSessionCreated(String sessionId) {
		// this event is not used at this time
	}

	@Override
	public void onSessionUpdated(String sessionId) {
		// this event is not used at this time
	}

	/**
	 * Overload from a different listener interface; only the no-argument onSessionEnded acts.
	 */
	@Override
	public void onSessionEnded(String sessionId) {
		// this event is not used at this time
	}

	@Override
	public void onSessionExpired(String sessionId) {
	}

	@Override
	public void onSessionRestored(String oldSessionId) {

	}

	@Override
	public void onReactivated() {
	}

	/**
	 * The un-suffixed activity callbacks feed stateManager, to which this object added itself as a
	 * session listener.
	 */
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
