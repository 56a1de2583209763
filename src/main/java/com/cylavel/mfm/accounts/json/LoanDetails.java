/*
 * Loan data for an account: due, payoff, minimum and overdue amounts, last statement figures and
 * payment options, with each amount paired with its display text. Both minimum-amount getters
 * return null unless the loan type is open-end.
 */
package com.cylavel.mfm.accounts.json;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public class LoanDetails
{
    public LoanType loanType;
    public LocalDate dueDate;
    public BigDecimal payoffAmount;
    public String payoffAmountFormatted;
    public BigDecimal dueAmount;
    public String dueAmountFormatted;
    public BigDecimal minAmount;
    public String minAmountFormatted;
    public BigDecimal lastStatementBalance;
    public String lastStatementBalanceFormatted;
    public LocalDate lastStatementDate;
    public BigDecimal overdueAmount;
    public String overdueAmountFormatted;
    public List<PaymentOption2> paymentOptions;

    /**
     * Open-end means OPENEND, LINEOFCREDIT or CREDITCARD; for any other type, or a null loanType,
     * the minimum amount comes back as null.
     */
    @Nullable
    public BigDecimal getMinAmountOrNull()
    {
        return LoanType.isOpenEnd(loanType) ? minAmount : null;
    }

    @Nullable
    public String getMinAmountFormattedOrNull()
    {
        return LoanType.isOpenEnd(loanType) ? minAmountFormatted : null;
    }
}
