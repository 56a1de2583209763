/*
 * Shows one account's transaction history as a date-sectioned list, with pull-to-refresh, a
 * load-more footer, an optional history-limit warning and an empty state. onViewInitialized reads
 * the account from the arguments, gets that account's TransactionPager from AccountsService and
 * wires the views to click and refresh handlers. Those handlers only start loader tasks.
 * onPrepareModel then re-reads the account, filters the pager's transactions through the shared
 * SearchState, sets the visibility of the list, the empty state, the load-more button and the
 * warning, and rebuilds the adapter through populateList. Nothing list-related is updated until
 * the service's settings task has finished.
 */
package com.cylavel.mfm.accounts;

import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.EligibilityManager;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.accounts.AccountRootActivity.SearchState;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Transaction;
import com.cylavel.mfm.skip_a_pay.SkipAPayRepository;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import org.apache.commons.collections4.IterableUtils;
import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public class TransactionsHistoryFragment extends MfmFragment
{
    /**
     * Bundle key shared by newInstance, which writes the account, and onViewInitialized, which
     * reads it back.
     */
    private static final String ACCOUNT_ARG_KEY = LangUtils.newToken();
    @InjectView(R.id.transactionsRefresh)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.recyclerView)
    private RecyclerView recyclerView;
    @InjectView(android.R.id.empty)
    private EmptyView emptyView;
    @InjectView(R.id.emptyRoot)
    private View emptyRoot;
    @InjectView(R.id.emptyRootLoadMore)
    private View emptyRootLoadMore;
    @InjectView(R.id.emptyRootLoadMoreButton)
    private View emptyRootLoadMoreButton;
    @Inject
    private InstitutionSettings settings;
    @Inject
    private AccountsService dataManager;
    @Inject
    private SearchState filterState;
    @Inject
    private EligibilityManager eligibilityManager;
    @Inject
    private SkipAPayRepository skipAPayManager;
    /**
     * Null when the institution sets no day limit; historyWarningView is inflated only when this
     * is non-null, and onPrepareModel checks it before touching that view.
     */
    @RecordManaged
    private Spanned historyLimitWarning;
    /**
     * Set when the empty-state load-more button is tapped, so focus can be announced on that
     * button once it shows again.
     */
    @RecordManaged
    private boolean pendingAccessibilityEvent;
    // Not managed data
    private TransactionPager dataSources;
    private View loadMoreButton;
    private View historyWarningView;
    private Account account;
    private TransactionAdapter adapter;

    public TransactionsHistoryFragment()
    {
        super(R.layout.transactions_history_fragment, UiRegionRegistry.accountRootTertiaryRegion);
    }

    /**
     * Puts the account in the arguments bundle for onViewInitialized and records the account id as
     * a view-scope attribute.
     */
    public static TransactionsHistoryFragment newInstance(Account account)
    {
        TransactionsHistoryFragment instance = new TransactionsHistoryFragment();
        Bundle args = new Bundle();
        AndroidUtils.putBundleValue(args, ACCOUNT_ARG_KEY, account);
        instance.setArguments(args);
        ViewScope.putAttribute("accountid", account.id);
        return instance;
    }

    @Override
    protected void onViewInitialized(View contentView, Bundle savedInstanceState)
    {
        account = AndroidUtils.getBundleValue(getArguments(), ACCOUNT_ARG_KEY);
        dataSources = dataManager.getAccountTransactionsTask(account.id);

        adapter = new TransactionAdapter(getActivity());

        // The footer is inflated without a parent. Only its inner content view gets the click
        // handler and is hidden while a load runs, so the footer row itself stays in the adapter.
        View moreButton = ViewListeners.inflateStyledView(R.layout.load_more_button, null);
        ((TextView) moreButton.findViewById(R.id.loadMoreButtonContentText)).setText(getString(R.string.buttonLoadMoreHistory));
        loadMoreButton = moreButton.findViewById(R.id.loadMoreButtonContent);
        ViewAnalytics.setAnalyticsLabel(loadMoreButton, getString(R.string.buttonLoadMoreHistory));
        adapter.addFooter(moreButton);

        // Computed once per view; when it is null no warning footer is added and onPrepareModel
        // skips the warning steps.
        historyLimitWarning = buildHistoryLimitWarning();
        if (historyLimitWarning != null) {
            historyWarningView = ViewListeners.inflateStyledView(R.layout.transactions_history_limit_warning, null);

            TextView warningContentText = historyWarningView.findViewById(R.id.historyWarningContentText);
            AndroidUtils.setTextWithLinks(warningContentText, historyLimitWarning);
            adapter.addFooter(historyWarningView);
        }

        recyclerView.setLayoutManager(new AccessibilityAwareLayoutManager(getActivity(), recyclerView));
        ViewListeners.setAdapter(recyclerView, adapter, null);
        ((MfmActivity) getActivity()).addRecyclerBottomSpace(recyclerView);
        ViewListeners.setOnItemClickListener(recyclerView, this::onTransactionClicked);
        ViewListeners.setOnClickListener(loadMoreButton, this::onLoadMoreHistoryClicked);
        ViewListeners.setOnRefreshListener(refreshLayout, this::onRefreshRequested);
        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
        ViewListeners.setOnClickListener(emptyRootLoadMoreButton, this::onEmptyLoadMoreClicked);
        // Skip-a-pay data is loaded only when that feature is supported, but skipAPayManager's
        // pending state is checked by the refresh spinner in onPrepareModel either way.
        if (eligibilityManager.isFeatureSupported(InternalFeature.SKIPAPAY.toString())) {
            skipAPayManager.ensureLoaded();
        }
    }

    /**
     * Fetches the item at the clicked position through the adapter's ItemSource; a null item
     * launches nothing.
     */
    private void onTransactionClicked()
    {
        SectionAdapter.SectionItem item = ((ItemSource<SectionAdapter.SectionItem>) recyclerView.getAdapter())
                .getItem(ViewScope.getClickedPosition());
        if (item != null) {
            ActivityLauncher.create()
                    .withNamedExtra("account", account)
                    .withNamedExtra("transaction", item.getData())
                    .launchForDefaultResultTo(TransactionInfoActivity.class);
        }
    }

    /**
     * Hides the button before starting the request so it can't start a second load; onPrepareModel
     * shows it again whenever canLoadOlder is true.
     */
    private void onLoadMoreHistoryClicked()
    {
        AndroidUtils.setVisible(loadMoreButton, false);
        dataSources.moreLoader.prepareNoCache().execute();
    }

    /**
     * Reloads both the first page of transactions and the accounts list, so the account that
     * onPrepareModel re-reads by id is refreshed too.
     */
    private void onRefreshRequested()
    {
        dataSources.initialLoader.prepareNoCache().execute();
        dataManager.accountsTask.prepareNoCache().execute();
    }

    /**
     * Same load as the footer button, started from the empty state; it also flags that focus
     * should return to the button once it reappears.
     */
    private void onEmptyLoadMoreClicked()
    {
        AndroidUtils.setVisible(emptyRootLoadMore, false);
        dataSources.moreLoader.prepareNoCache().execute();
        pendingAccessibilityEvent = true;
    }

    @Override
    protected void onPrepareModel()
    {
        // Replaces the held account with the service's current copy for the same id, so later
        // reads see the latest accounts load.
        account = dataManager.getAccount(account.id);
        // The spinner stays on while any of the accounts, settings, first-page, more-history or
        // skip-a-pay operations is pending.
        refreshLayout.setRefreshing(UnaryOperation.anyPending(dataManager.accountsTask, dataManager.settingsTask, dataSources.initialLoader, dataSources.moreLoader, skipAPayManager));
        if (dataManager.settingsTask.isFinished()) {
            // The date-range filter applies first; the text and pager-window search applies only
            // while search is open. Both are lazy Guava views, evaluated again each time they are
            // iterated.
            var items = com.google.common.collect.Iterables.filter(dataSources.transactions, this::passesFilter);
            var isFilterActive = isFilterActive();
            if (isFilterActive) {
                items = com.google.common.collect.Iterables.filter(items, this::matchesSearch);
            }

            // The empty state shows only when the first page has loaded, nothing passes the
            // filters and search is closed. With search open, an empty result keeps the list
            // visible and populateList adds a no-results row instead.
            boolean empty = dataSources.initialLoader.isFinished() && IterableUtils.isEmpty(items) && !isFilterActive;
            boolean canLoadOlder = dataSources.canLoadOlder();
            AndroidUtils.setVisible(emptyRoot, empty);
            AndroidUtils.setVisible(emptyRootLoadMore, empty && canLoadOlder);
            // Fires once: after the empty-state load-more tap, the next pass that shows that
            // button with older history available sends it a focus event and clears the flag.
            if (pendingAccessibilityEvent && empty && canLoadOlder) {
                emptyRootLoadMoreButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                pendingAccessibilityEvent = false;
            }

            // While older history can still be loaded, the warning footer is hidden and the empty
            // view has no sub-header; once the limit is reached the warning shows in both places.
            if (historyLimitWarning != null) {
                emptyView.setSubHeaderText(canLoadOlder ? null : historyLimitWarning);
                AndroidUtils.setVisible(historyWarningView, !canLoadOlder);
            }

            // Until the first page finishes, both the list and the empty state stay hidden,
            // leaving only the spinner.
            AndroidUtils.setVisible(recyclerView, dataSources.initialLoader.isFinished()
                    && (!IterableUtils.isEmpty(items) || isFilterActive));

            AndroidUtils.setVisible(loadMoreButton, canLoadOlder);
            populateList(items);
        }
    }

    /**
     * Turns the day limit into whole months by integer division: 90 days gives 3, 45 gives 1, and
     * anything under 30 gives 0. Returns null when totalDays is zero or negative, which turns the
     * warning off.
     */
    private Spanned buildHistoryLimitWarning()
    {
        if (settings.totalDays > 0) {
            final int limitMonths = settings.totalDays / 30;
            return AndroidUtils.fromHtml(MfmApp.getString(R.string.transactionsHistoryLimitWarning,
                    "transactionHistoryMonths", limitMonths));
        }
        return null;
    }

    /**
     * Rebuilds the adapter from scratch. A header row goes in whenever a transaction's date
     * differs from the previous one, so transactions with the same date must be adjacent to share
     * a header: dates A, A, B give header A, two rows, header B, one row.
     */
    private void populateList(Iterable<Transaction> items)
    {
        adapter.clearItems();
        LocalDate date = null;
        for (Transaction i : items) {
            if (!i.date.equals(date)) {
                date = i.date;

                final Transaction cur = i;
                adapter.addItem(new SectionAdapter.SectionItem()
                {
                    @Override
                    public SectionAdapter.ItemViewType getItemType()
                    {
                        return SectionAdapter.ItemViewType.HEADER_ITEM;
                    }

                    @Override
                    public Object getData()
                    {
                        return DateFormats.formatShortDate(cur.date);
                    }
                });
            }

            final Transaction cur = i;
            adapter.addItem(new SectionAdapter.SectionItem()
            {
                @Override
                public SectionAdapter.ItemViewType getItemType()
                {
                    return SectionAdapter.ItemViewType.LIST_ITEM;
                }

                @Override
                public Object getData()
                {
                    return cur;
                }
            });
        }

        // With search open and the first page loaded, an empty result becomes a single no-results
        // row, because the empty state is suppressed in that case.
        if (isFilterActive() && dataSources.initialLoader.isFinished() && IterableUtils.isEmpty(items)) {
            adapter.addItem(new SectionAdapter.SectionItem()
            {
                @Override
                public SectionAdapter.ItemViewType getItemType()
                {
                    return SectionAdapter.ItemViewType.NO_RESULTS_ITEM;
                }

                @Override
                public Object getData()
                {
                    return null;
                }
            });
        }

        // A full change notification, since every row was replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * Search counts as active only when the service enables it and the shared search state is
     * expanded.
     */
    private boolean isFilterActive()
    {
        return dataManager.isTransactionsSearchEnabled()
                && filterState.searchExpanded;
    }

    /**
     * Both of the pager's start and end dates are inclusive; a null search text is matched as an
     * empty string.
     */
    private boolean matchesSearch(Transaction transaction)
    {
        return !dataSources.startDate.isAfter(transaction.date) && !dataSources.endDate.isBefore(transaction.date)
                && MfmUtils.matchesSearch(transaction, LangUtils.firstNonNull(filterState.searchText, ""));
    }

    /**
     * A null date range lets every transaction through; otherwise the start and end dates are both
     * inclusive.
     */
    private boolean passesFilter(Transaction transaction)
    {
        return filterState.dateRange == null || !filterState.dateRange.start.isAfter(transaction.date)
                && !filterState.dateRange.end.isBefore(transaction.date);
    }
}
