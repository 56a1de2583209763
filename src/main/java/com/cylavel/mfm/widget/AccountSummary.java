/*
 * Holds one account's balance-widget data as parsed from the cache: its id, name, ledger and
 * available balances kept as strings, and its recent transactions.
 */
package com.cylavel.mfm.widget;

import java.util.List;

public class AccountSummary {

    public String accountId;
    public String displayName;
    public String ledger;
    public String availableBalance;
    public List<TransactionSummary> recentTransactions;

    public AccountSummary(String accountId, String displayName, String ledger, String availableBalance, List<TransactionSummary> recentTransactions) {
        this.accountId = accountId;
        this.displayName = displayName;
        this.ledger = ledger;
        this.availableBalance = availableBalance;
        this.recentTransactions = recentTransactions;
    }
}
