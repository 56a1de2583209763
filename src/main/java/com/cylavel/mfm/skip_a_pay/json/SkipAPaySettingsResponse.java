/*
 * Settings for skip-a-pay: the eligible and fee account lists, the isFeeFromLoanEnabled and
 * isNightMode flags, and a not-eligible page url.
 */
package com.cylavel.mfm.skip_a_pay.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class SkipAPaySettingsResponse extends MwResponse {
    public List<EligibleAccount> eligibleAccounts;
    public List<FeeAccount> feeAccounts;
    public boolean isFeeFromLoanEnabled;
    public boolean isNightMode;
    public String notEligiblePageUrl;
}
