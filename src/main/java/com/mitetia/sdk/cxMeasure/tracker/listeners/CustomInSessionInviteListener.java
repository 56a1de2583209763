/*
 * Adds to the base callbacks a request to show the app's own invite, and notices as the survey is
 * presented, completed, or cancelled by the user or a network error.
 */
package com.mitetia.sdk.cxMeasure.tracker.listeners;

import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;

/**
 * The app shows its own invite; the survey opens at once when it is accepted.
 */
public interface CustomInSessionInviteListener extends BaseInviteListener {
    void showInvite(EligibleMeasureConfigurations eligibleMeasures);

    void onSurveyPresented();

    void onSurveyCompleted();

    void onSurveyCancelledByUser();

    void onSurveyCancelledWithNetworkError();
}
