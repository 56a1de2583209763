/*
 * Response wrapper carrying the investment accounts returned by the Accounts call.
 */
package com.cylavel.mfm.investments.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class InvestmentAccountsResponse extends MwResponse {
    public List<InvestmentAccount> accounts;
}
