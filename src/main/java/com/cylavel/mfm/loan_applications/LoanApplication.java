/*
 * Holds one loan application for display, copying id, amount, formatted amount and description
 * from a LoanApplicationDto and taking a status already parsed from the DTO's status string.
 */
package com.cylavel.mfm.loan_applications;

import com.cylavel.mfm.loan_applications.json.LoanApplicationDto;

import java.math.BigDecimal;

public class LoanApplication {
    public String id;
    public BigDecimal loanAmount;
    public String loanAmountFormatted;
    public String description;
    public LoanApplicationStatus status;

    LoanApplication(final LoanApplicationDto dto, final LoanApplicationStatus status) {
        id = dto.id;
        loanAmount = dto.loanAmount;
        loanAmountFormatted = dto.loanAmountFormatted;
        description = dto.loanDescription;
        this.status = status;
    }
}
