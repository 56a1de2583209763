/*
 * Thin client for the skip-a-pay service, built on MfmBaseRequest under the name
 * "SkipAPayService". getSettings and skipPay parse the returned JSON into SkipAPaySettingsResponse
 * and SkipAPayResponse. setAgreementStatus posts its body and ignores the result. Every call
 * passes the same static requestKey.
 */
package com.cylavel.mfm.skip_a_pay;

import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayAgreementRequest;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayRequest;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayResponse;
import com.cylavel.mfm.skip_a_pay.json.SkipAPaySettingsResponse;

import javax.inject.Inject;

@MemberScoped
class SkipAPayService2 extends MfmBaseRequest {
    private static final Object requestKey = new Object();

    @Inject
    private SkipAPayService2() {
        super("SkipAPayService");
    }

    SkipAPaySettingsResponse getSettings() {
        return parseJson(getString(requestKey, "Settings"), SkipAPaySettingsResponse.class);
    }

    SkipAPayResponse skipPay(SkipAPayRequest request) {
        return parseJson(postJson(requestKey, "SkipPay", toJsonObject(request)), SkipAPayResponse.class);
    }

    void setAgreementStatus(SkipAPayAgreementRequest arg) {
        postJson(requestKey, "Agreement/SetStatus", toJsonObject(arg));
    }
}
