/*
 * Loan transfer details carried between the screens and sent to the server in requests.
 */
package com.cylavel.mfm.loan_transfer.json;

import java.math.BigDecimal;

public class LoanTransferInfo {
    public String fiName;

    public String accountNumber;

    public BigDecimal amount;

    public String streetAddress;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String department;

    public LoanType loanType;
    public String cardNumber;
}
