/*
 * Adds to the base callbacks a request to show the app's own contact invite, plus notices for
 * badly formatted or missing contact details and for cancellation by a network error.
 */
package com.mitetia.sdk.cxMeasure.tracker.listeners;

import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;

/**
 * The app shows its own invite that collects the customer's contact details.
 */
public interface CustomContactInviteListener extends BaseInviteListener {
    void showInvite(EligibleMeasureConfigurations eligibleMeasures);

    void onContactFormatError();

    void onContactMissing();

    void onInviteCancelledWithNetworkError();
}
