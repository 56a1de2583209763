/*
 * Adds to the base callbacks notices for the SDK-drawn invite and survey: the invite presented or
 * cancelled by a network error, and the survey presented, completed, or cancelled by the user or
 * the network. Each notice receives the eligible measures.
 */
package com.mitetia.sdk.cxMeasure.tracker.listeners;

import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;

/**
 * Follows the SDK's own invite and survey.
 */
public interface DefaultInviteListener extends BaseInviteListener {
    void onInvitePresented(EligibleMeasureConfigurations eligibleMeasures);

    void onInviteCancelledWithNetworkError(EligibleMeasureConfigurations eligibleMeasures);

    void onSurveyPresented(EligibleMeasureConfigurations eligibleMeasures);

    void onSurveyCompleted(EligibleMeasureConfigurations eligibleMeasures);

    void onSurveyCancelledByUser(EligibleMeasureConfigurations eligibleMeasures);

    void onSurveyCancelledWithNetworkError(EligibleMeasureConfigurations eligibleMeasures);
}
