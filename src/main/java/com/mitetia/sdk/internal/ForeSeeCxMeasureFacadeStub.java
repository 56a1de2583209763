/*
 * Inert facade that gives every session and tracking callback an empty body and hands out a
 * TrackingContextStub from getTracker. It goes through the superclass's protected constructor, so
 * no listeners, no LifecycleManager and no debug callback are registered.
 */
package com.mitetia.sdk.internal;

import android.app.Activity;

import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContextStub;

public class ForeSeeCxMeasureFacadeStub extends ForeSeeCxMeasureFacade {
		@Override
		public void onSessionStarted() {

	}

		@Override
		public void onSessionEnded() {
	}

		@Override
		public void onActivityStarted2(Activity activity) {
	}

		@Override
		public void onActivityResumed2(Activity activity) {
	}

		@Override
		public void onActivityPaused2(Activity activity) {
	}

		@Override
		public void onActivityStopped2(Activity activity) {
	}

		@Override
		public TrackingContext getTracker() {
		return trackingContext;
	}
		/**
		 * Hides the superclass field of the same name, which stays null, so getTracker is
		 * overridden to return this stub rather than null.
		 */
		TrackingContext trackingContext;

		public ForeSeeCxMeasureFacadeStub() {
			trackingContext = new TrackingContextStub();
		}

		@Override
	public void onSessionCreated(String sessionId) {}

	@Override
	public void onSessionUpdated(String sessionId) {}

	@Override
	public void onSessionEnded(String sessionId) {}

	@Override
	public void onSessionExpired(String sessionId) {}

	@Override
	public void onSessionRestored(String oldSessionId) {}

	@Override
	public void onReactivated() {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}
	}
