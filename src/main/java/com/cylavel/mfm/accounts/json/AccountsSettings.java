package com.cylavel.mfm.accounts.json;

import org.joda.time.k;

/**
 * Server settings for transaction paging and search; the dates bound the loadable history.
 */
public class AccountsSettings
{
    public boolean transactionsPagingEnabled;
    public int transactionsItemsPerPage;
    public SearchMode transactionsSearchMode;
    public k transactionsStartDate;
    public k transactionsEndDate;
    public int transactionsLoadMoreDays;
    public k transactionsMinDate;
}
