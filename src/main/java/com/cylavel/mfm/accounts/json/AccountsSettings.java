/*
 * Settings for transaction lists: paging and page size, search mode, start, end and minimum dates,
 * and the load-more step in days.
 */
package com.cylavel.mfm.accounts.json;

import org.joda.time.LocalDate;

public class AccountsSettings
{
    public boolean transactionsPagingEnabled;
    public int transactionsItemsPerPage;
    public SearchMode transactionsSearchMode;
    public LocalDate transactionsStartDate;
    public LocalDate transactionsEndDate;
    public int transactionsLoadMoreDays;
    public LocalDate transactionsMinDate;
}
