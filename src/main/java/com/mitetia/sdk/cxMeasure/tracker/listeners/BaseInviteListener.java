/*
 * Callbacks shared by all invite listeners. Each receives the eligible measure configurations and
 * reports either the customer's accept or decline, or why no invite was shown: a network error,
 * failed eligibility or failed sampling.
 */
package com.mitetia.sdk.cxMeasure.tracker.listeners;

import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;

/**
 * Receives how an invite ended, or why none was shown.
 */
public interface BaseInviteListener {
    void onInviteCompleteWithAccept(EligibleMeasureConfigurations eligibleMeasures);

    void onInviteCompleteWithDecline(EligibleMeasureConfigurations eligibleMeasures);

    void onInviteNotShownWithNetworkError(EligibleMeasureConfigurations eligibleMeasures);

    void onInviteNotShownWithEligibilityFailed(EligibleMeasureConfigurations eligibleMeasures);

    void onInviteNotShownWithSamplingFailed(EligibleMeasureConfigurations eligibleMeasures);
}
