/*
 * JSON shape of one loan application; the status arrives as a string and is parsed later.
 */
package com.cylavel.mfm.loan_applications.json;

import java.math.BigDecimal;

public class LoanApplicationDto {
    public String id;
    public BigDecimal loanAmount;
    public String loanAmountFormatted;
    public String loanDescription;
    public String status;
}
