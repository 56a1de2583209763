/*
 * Agreement states read and written through the feature agreement endpoints.
 */
package com.cylavel.mfm.user_settings.json;

public enum FeatureAgreementStatus {
    NOT_ACCEPTED,
    ACCEPTED,
    ERROR
}
