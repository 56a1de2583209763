package com.mitetia.sdk.internal;

import android.app.Activity;

import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.g;

public class ForeSeeCxMeasureFacadeStub extends ForeSeeCxMeasureFacade {
		@Override
		public void J() {

	}

		@Override
		public void K() {
	}

		@Override
		public void a(Activity activity) {
	}

		@Override
		public void b(Activity activity) {
	}

		@Override
		public void c(Activity activity) {
	}

		@Override
		public TrackingContext getTracker() {
		return trackingContext;
	}
		/**
		 * Hides the parent's trackingContext field; getTracker is overridden so callers get this
		 * one.
		 */
		TrackingContext trackingContext;

		/**
		 * Uses the protected no-arg parent constructor, so nothing is registered with
		 * stateManager, lifecycle callbacks or DebugCommandHelper.
		 */
		public ForeSeeCxMeasureFacadeStub() {
			trackingContext = new g();
		}

		@Override
	public void l(String sessionId) {}

	@Override
	public void m(String sessionId) {}

	@Override
	public void n(String sessionId) {}

	@Override
	public void o(String sessionId) {}

	@Override
	public void p(String oldSessionId) {}

	@Override
	public void onReactivated() {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityStarted(Activity activity) {}
	}
