/*
 * Body that skipPay posts: the account, the fee and the fee account id.
 */
package com.cylavel.mfm.skip_a_pay.json;

import java.math.BigDecimal;

public class SkipAPayRequest {
    public String accountId;
    public BigDecimal fee;
    public String feeAccountId;

    public SkipAPayRequest() {}

    /**
     * Parameter order differs from field order: the fee account id comes before the fee.
     */
    public SkipAPayRequest(String accountId, String feeAccountId, BigDecimal fee) {
        this.accountId = accountId;
        this.feeAccountId = feeAccountId;
        this.fee = fee;
    }
}
