/*
 * Holds one account as Jackson maps it from JSON; every value, flags and balances included, is a
 * String.
 */
package com.cylavel.mfm.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MwAccountInfo {
    public String id;
    public String accountType;
    public String bankId;
    /**
     * Balances come from the capitalised JSON keys Available and Ledger rather than from the field
     * names.
     */
    @JsonProperty("Available")
    public String availableBalance;
    @JsonProperty("Ledger")
    public String ledgerBalance;

    public String displayName;
    public String displayNameLine2;
    public String selectionDisplayName;
    public String selectionDisplayNameLine2;
    public String isPreferredAcc;
    public String balancesShowOrder;
    public String isHistoryDownloadSupported;
}
