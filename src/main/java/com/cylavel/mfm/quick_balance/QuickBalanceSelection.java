/*
 * Contract for reading and clearing the selected quick balance account and investment id sets.
 */
package com.cylavel.mfm.quick_balance;

import java.util.Set;

public interface QuickBalanceSelection {

    Set<String> getAccountIds();

    Set<String> getSelectedInvestmentIds();

    void clearSelectedAccounts();

    void clearSelectedInvestments();
}
