/*
 * Monthly payment and total savings results.
 */
package com.cylavel.mfm.loan_transfer.json;

import java.math.BigDecimal;

public class ProfitItem {
    public BigDecimal monthlyPayment;
    public BigDecimal totalSavings;
}
