/*
 * Request body serialized by setFeatureAgreementStatus to record a feature's agreement status.
 */
package com.cylavel.mfm.user_settings.json;

public class FeatureAgreementSetStatusRequest {
    public String featureId;
    public FeatureAgreementStatus status;
}
