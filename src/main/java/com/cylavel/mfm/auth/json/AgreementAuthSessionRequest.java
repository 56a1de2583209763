/*
 * Session request that adds an AgreementStatus named acceptance to the session field.
 */
package com.cylavel.mfm.auth.json;

import com.cylavel.mfm.auth.AgreementStatus;

public class AgreementAuthSessionRequest
        extends AuthSessionRequest {
    public AgreementStatus acceptance;
}
