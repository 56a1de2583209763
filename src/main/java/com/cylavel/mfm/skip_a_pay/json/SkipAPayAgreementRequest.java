/*
 * Body that setAgreementStatus posts. The two-argument constructor fills both fields, while the
 * empty one leaves them null.
 */
package com.cylavel.mfm.skip_a_pay.json;

import com.cylavel.mfm.auth.AgreementStatus;

public class SkipAPayAgreementRequest {
    public String accountId;
    public AgreementStatus status;

    public SkipAPayAgreementRequest() {}

    public SkipAPayAgreementRequest(String accountId, AgreementStatus status) {
        this.accountId = accountId;
        this.status = status;
    }
}
