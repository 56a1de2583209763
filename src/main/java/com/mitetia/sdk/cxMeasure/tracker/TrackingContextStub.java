/*
 * A TrackingContext whose launch, exit, survey-eligibility and activity lifecycle callbacks all do
 * nothing, so callers can drive it like any other context while nothing is tracked or shown.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import android.app.Activity;

/**
 * The tracking context of the stub facade, used below the supported API level: it tracks and
 * shows nothing.
 */
public class TrackingContextStub extends TrackingContext {
    @Override
    public void applicationLaunched() {
    }

    @Override
    public void applicationExited() {
    }

    @Override
    public void checkIfEligibleForSurvey() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
