/*
 * Pairs a loan's details with the account id to upload them to.
 */
package com.cylavel.mfm.loan_transfer.json;

public class UploadLoanRequest {
    public String accountId;
    public LoanTransferInfo loan;

    public UploadLoanRequest(LoanTransferInfo loan, String accountId) {
        this.accountId = accountId;
        this.loan = loan;
    }
}
