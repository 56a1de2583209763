/*
 * Investment account that adds today's performance in amount and percent forms, with
 * performanceDisplayType choosing which form both methods read. isPositivePerformance returns a
 * tri-state Boolean: true for a gain, false for a loss, and null for zero or a missing value.
 */
package com.cylavel.mfm.investments.json;

import com.cylavel.mfm.accounts.json.Account;

import java.math.BigDecimal;

public class InvestmentAccount extends Account {
    public PerformanceDisplayType performanceDisplayType;
    public String todayAmountFormatted;
    public BigDecimal todayAmount;
    public String todayPercentFormatted;
    public Double todayPercent;

    public String getTodayPerformanceFormated() {
        // Any type other than PERCENT, including null, uses the amount form.
        return performanceDisplayType == PerformanceDisplayType.PERCENT ? todayPercentFormatted : todayAmountFormatted;
    }

    public Boolean isPositivePerformance() {
        if (performanceDisplayType == PerformanceDisplayType.PERCENT) {
            return todayPercent != null && todayPercent != 0 ? todayPercent > 0 : null;
        }
        return todayAmount != null && todayAmount.compareTo(BigDecimal.ZERO) != 0 ? todayAmount.compareTo(BigDecimal.ZERO) > 0 : null;
    }
}
