/*
 * Holds transaction list settings for accounts; the boxed fields may be null when the payload
 * omits them, while transactionsNoteEditEnabled falls back to false.
 */
package com.cylavel.mfm.user_settings.json;

import org.joda.time.LocalDate;

public class AccountsSettings {
    public LocalDate transactionsStartDate;
    public LocalDate transactionsEndDate;
    public Integer transactionsLoadMoreDays;
    public LocalDate transactionsMinDate;
    public boolean transactionsNoteEditEnabled;
    public Integer transactionsItemsPerPage;
    public String transactionsSearchMode;
    public Boolean transactionsPagingEnabled;
    public Boolean isPrintChecksEnabled;
}
