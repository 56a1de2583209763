/*
 * Request for a savings estimate on a loan. Amount, interest rate and monthly payment are plain
 * doubles, unlike the BigDecimal amounts used elsewhere.
 */
package com.cylavel.mfm.loan_transfer.json;

public class ProfitRequest {
    public LoanType loanType;
    public double amount;
    public double interestRate;
    public double monthlyPayment;
    public String accountId;

    public ProfitRequest() {
    }

    public ProfitRequest(LoanType loanType, double amount, double interestRate, double monthlyPayment, String accountId) {
        this.loanType = loanType;
        this.amount = amount;
        this.interestRate = interestRate;
        this.monthlyPayment = monthlyPayment;
        this.accountId = accountId;
    }
}
