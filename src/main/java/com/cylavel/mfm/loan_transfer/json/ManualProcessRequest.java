/*
 * Request for manual processing. The amount, loan type and card number are copied from a
 * LoanTransferInfo, and the image body is sent as a string.
 */
package com.cylavel.mfm.loan_transfer.json;

import java.math.BigDecimal;

public class ManualProcessRequest {
    public String accountId;
    public BigDecimal amount;
    public String imageBody;
    public LoanType loanType;
    public String cardNumber;

    public ManualProcessRequest() {
    }

    /**
     * Reads info without a null check, so info must be non-null.
     */
    public ManualProcessRequest(LoanTransferInfo info, String accountId, String imageBody) {
        this.accountId = accountId;
        this.amount = info.amount;
        this.imageBody = imageBody;
        this.loanType = info.loanType;
        this.cardNumber = info.cardNumber;
    }
}
