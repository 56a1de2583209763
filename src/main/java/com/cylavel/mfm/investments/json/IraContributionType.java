/*
 * IRA contribution kinds, each mapped to a label by InvestmentUtils.getIraTypeLabel.
 */
package com.cylavel.mfm.investments.json;

public enum IraContributionType {
    CURRENT_YEAR, PREVIOUS_YEAR, ROLLOVER
}
