/*
 * Adds one request to the base callbacks: show the app's own exit-survey invite for the given
 * eligible measures.
 */
package com.mitetia.sdk.cxMeasure.tracker.listeners;

import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;

/**
 * The app shows its own invite for a survey taken when the customer leaves the app.
 */
public interface CustomExitSurveyInviteListener extends BaseInviteListener {
    void showInvite(EligibleMeasureConfigurations eligibleMeasures);
}
