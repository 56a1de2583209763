/*
 * Middleware response carrying one feature's agreement status, read by getFeatureAgreementStatus.
 */
package com.cylavel.mfm.user_settings.json;

import com.cylavel.mfm.MwResponse;

public class FeatureAgreementGetStatusResponse extends MwResponse {
    public FeatureAgreementStatus status;

}
