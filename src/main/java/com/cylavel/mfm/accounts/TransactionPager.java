/*
 * Pages an account's transactions by date range. Two loaders share the pager's start and end dates
 * and its list. onFetched computes the window, and onLoadBody then queries it. The load-more
 * loader first moves the start back by the configured number of days, clamped to the minimum date.
 * Each finished load replaces the whole list, which is exposed read-only through transactions.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.ObjectUtils;
import com.cylavel.mfm.accounts.json.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class TransactionPager {
    public org.joda.time.LocalDate startDate;
    public org.joda.time.LocalDate endDate;

    private final List<Transaction> transactionList = new ArrayList<>();

    /**
     * A read-only view over transactionList, so it reflects every replacement without being
     * reassigned.
     */
    public final List<Transaction> transactions = Collections.unmodifiableList(transactionList);

    public final TransactionLoader initialLoader = new TransactionLoader(false);
    final TransactionLoader moreLoader = new TransactionLoader(true);

    private final AccountsService account;
    private final String accountId;


    TransactionPager(final AccountsService account, final String accountId) {
        this.account = account;
        this.accountId = accountId;
    }

    boolean canLoadOlder() {
        // Older pages exist when no minimum is set or the minimum lies before the current start.
        // Once load-more clamps the start to the minimum, this turns false.
        return account.settings.transactionsMinDate == null
            || account.settings.transactionsMinDate.isBefore(startDate);
    }

    void initDatesIfUnset() {
        // Both dates are taken from settings when either one is unset, so a half-set pair is
        // overwritten.
        if (startDate == null || endDate == null) {
            startDate = account.settings.transactionsStartDate;
            endDate = account.settings.transactionsEndDate;
        }
    }


    void refreshDates() {
        // Reloads the initial page only when either date differs from settings, compared
        // null-safely.
        if (!ObjectUtils.equalsNullSafe(startDate, account.settings.transactionsStartDate)
            || !ObjectUtils.equalsNullSafe(endDate, account.settings.transactionsEndDate)) {
            startDate = account.settings.transactionsStartDate;
            endDate = account.settings.transactionsEndDate;
            initialLoader.getOrLoad();
        }
    }

    public class TransactionLoader extends ResourceLoader {
        private final boolean isLoadMore;
        List<Transaction> pageTransactions = Collections.emptyList();
        @Inject AccountsService repository;
        org.joda.time.LocalDate fetchTo;
        org.joda.time.LocalDate fetchFrom;

        private boolean resetPending;

        TransactionLoader(final boolean isLoadMore) {this.isLoadMore = isLoadMore;}

        TransactionLoader prepareNoCache() {
            resetPending = true;

            return this;
        }


        @Override
        protected void onFetched() {
            initDatesIfUnset();

            if (isLoadMore) {
                // Example: a start on day 30 with 7 load-more days becomes day 23. If the minimum
                // is day 25, the start is clamped to 25.
                startDate = startDate.minusDays(repository.settings.transactionsLoadMoreDays);

                if (repository.settings.transactionsMinDate != null
                    && startDate.isBefore(repository.settings.transactionsMinDate)) {
                    startDate = repository.settings.transactionsMinDate;
                }
            }

            // a reset load is not bounded by the end date
            fetchTo = resetPending ? null : endDate;
            fetchFrom = startDate;
            // The reset flag is used up by a single load, so later loads are bounded by the end
            // date again.
            resetPending = false;
        }

        @Override
        protected void onLoadBody() {
            // Load-more widens the window from the new start to the same end. Replacing the list
            // with this page therefore still keeps the newer transactions.
            pageTransactions = repository.getTransactions(accountId, fetchFrom, fetchTo).transactions;
        }

        @Override
        protected void onLoadAsyncBody() {
            transactionList.clear();
            transactionList.addAll(pageTransactions);
        }

    }
}
