/*
 * Response holding the SSO payload and subscriber reference id, which the presenter forwards to
 * the card SDK.
 */
package com.cylavel.mfm.ondot_cardhub.data.model;

import com.cylavel.mfm.MwResponse;

public class GetSsoPayloadResponseApiModel extends MwResponse {
    public String ssoPayload;
    public String subscriberReferenceId;
}
