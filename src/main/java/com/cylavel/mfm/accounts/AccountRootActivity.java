/*
 * Shows one account: balance headers, a pager with a transaction-history tab and, when the account
 * has displayable details, a details tab, plus a search mode, a date-range picker and, for credit
 * lines, a vendor logo. updateVisibility builds the UI once, resolves the account from the launch
 * extras and starts the first loads. onRefreshData then re-reads the account, fills the headers,
 * shows the first pending error, drives the settings and transaction loaders, and keeps the search
 * menu in step with SearchState. SearchState carries the search text, the expanded flag and a
 * launch date range. Search callbacks and the picker change it and then call
 * ActivityContext.scheduleFlush.
 */
package com.cylavel.mfm.accounts;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.android.file.LazyFile;
import com.cylavel.common.lang.CollectionUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.accounts.json.BalanceType;
import com.cylavel.mfm.accounts.json.LoanType;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.skip_a_pay.SkipAPayRepository;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.daterangepicker.DateRangePickerDialog;
import com.cylavel.mfm.util.DateRangeFormatter;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public class AccountRootActivity extends MfmActivity {

    @InjectView(R.id.balanceWrapper)
    private View balanceWrapper;
    @InjectView(R.id.topHeaderBalanceLabel)
    private TextView topHeaderBalanceLabel;
    @InjectView(R.id.topHeaderBalanceValue)
    private TextView topHeaderBalanceValue;

    @InjectView(R.id.bottomHeaderBalanceWrapper)
    private View bottomHeaderBalanceWrapper;
    @InjectView(R.id.bottomHeaderBalanceLabel)
    private TextView bottomHeaderBalanceLabel;
    @InjectView(R.id.bottomHeaderBalanceValue)
    private TextView bottomHeaderBalanceValue;
    @InjectView(R.id.bottomHeaderTransactionCounterWrapper)
    private View bottomHeaderTransactionCounterWrapper;
    @InjectView(R.id.bottomHeaderTransactionCounterValue)
    private TextView bottomHeaderTransactionCounterValue;
    @InjectView(R.id.appbarPinnedContent)
    private View appbarPinnedContent;
    @InjectView(R.id.calendarPicker)
    private TextView calendarPicker;
    @InjectView(R.id.appbarCollapsingContent)
    private View appbarCollapsingContent;
    @InjectView(R.id.vendorLogo)
    private EnhancedSubsamplingScaleImageView vendorLogo;
    @InjectView(R.id.removableTabLayout)
    private TabLayout tabLayout;
    @InjectView(R.id.transactionsViewPager)
    private ViewPager transactionsViewPager;

    @Inject
    private SessionConfig balanceRepository;

    @Inject
    private AccountsService accountService;

    private TransactionPager transactionsController;

    @Inject
    private SearchState searchState;

    @Inject
    private SkipAPayRepository skipAPayManager;

    /**
     * Search and date-range state kept outside the views. searchExpanded and searchText let
     * onRefreshData re-expand the search field with its query after the pager comes back to the
     * history tab.
     */
    @RecordScoped
    static class SearchState {
        DateRange dateRange;
        CharSequence searchText;
        boolean searchExpanded;
        /**
         * Set just before onRefreshData collapses the search field itself, so that exitSearchMode
         * keeps searchExpanded and searchText rather than clearing them.
         */
        boolean ignoreCollapse;
    }

    /**
     * Reads from {@link AccountsService#buildUrl(String)}
     */
    private Account account;

    @RecordManaged
    private LazyFile vendorLogoFetcher;
    /**
     * Set once the logo image has been handed to the view, so onRefreshData does not set the image
     * again on later refreshes.
     */
    private boolean vendorLogoLoaded;


    public AccountRootActivity() {
        super(UiRegionRegistry.accountRootRegion, new Options()
                .setAppbarRatio(AppbarRatio.WRAP_CONTENT)
        );
    }

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.account_root_activity,
                R.layout.transactions_activity_appbar_pinned,
                R.layout.transactions_activity_appbar_collapsing);

        // The account id comes from the launch extras. If the service no longer knows that
        // account, the activity finishes before touching any view that needs it.
        account = accountService.getAccount((String) getExtra(Screen.ParamKeys.accountId));
        if (account == null) {
            finish();
            return;
        }
        updateTitleForSearch(searchState.searchExpanded);

        String startDate = (String) getExtra(Screen.ParamKeys.startDate);
        String endDate = (String) getExtra(Screen.ParamKeys.endDate);
        // A launch date range is applied only when both ends are present. Both strings must parse
        // as LocalDate.
        if (startDate != null && endDate != null) {
            searchState.dateRange = new DateRange(
                    new LocalDate(startDate),
                    new LocalDate(endDate)
            );
        }

        transactionsController = accountService.getAccountTransactionsTask(account.id);

        AccountDetailsTabAdapter adapter = new AccountDetailsTabAdapter(getSupportFragmentManager(), account);
        transactionsViewPager.setAdapter(adapter);

        // Leaving the details page for any other page collapses whatever the details fragment has
        // expanded.
        transactionsViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != AccountDetailsTabAdapter.detailsPageIndex) {
                    if (adapter.findFragmentByType(AccountDetailsFragment.class) != null) {
                        adapter.findFragmentByType(AccountDetailsFragment.class).clearExpanded();
                    }
                }
            }
        });
        tabLayout.setupWithViewPager(transactionsViewPager);
        // The tabs are shown only when the adapter has two pages, which is the same test the
        // adapter uses to choose its page count.
        AndroidUtils.setVisible(tabLayout, hasTransactionTabs(account));

        final AccountRootActivity activity = this;
        ViewListeners.setOnClickListener(calendarPicker, () -> activity.showDateRangePicker());
        AndroidUtils.tintCompoundDrawables(calendarPicker, calendarPicker.getCurrentTextColor());

        // Loads are only started here if settings have already finished. Otherwise onRefreshData
        // starts the settings load and, once it finishes, the first transaction load.
        if (isFirstCreate()) {
            if (accountService.settingsTask.isFinished()) {
                transactionsController.initialLoader.prepareNoCache().load();
                accountService.accountsTask.load();
            }
            // The logo is fetched only for credit-line accounts when the session config enables
            // it. onRefreshData shows it once the fetcher reports ready.
            if (account.type == AccountType.CREDITLINE
                    && balanceRepository.creditLineVendorLogo.enabled) {
                vendorLogoFetcher = new LazyFile(() -> activity.getLogoFileForAccount());
                vendorLogoFetcher.load();
            }
        }

        inflateMenu(R.menu.menu_search);
    }

    /**
     * Logs the calendar button press, then opens the picker bounded by the settings' minimum
     * transaction date and today, starting from the controller's current range, then logs that the
     * popup was shown.
     */
    private void showDateRangePicker() {

        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getRegionLabelFor(UiRegionRegistry.accountRootQuaternaryRegion))
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_CALENDAR"));
        final AccountRootActivity activity = this;

        new DateRangePickerDialog(r -> activity.applyDateRange(r),
                transactionsController.startDate,
                transactionsController.endDate,
                accountService.settings.transactionsMinDate, LocalDate.now())
                .setTag("CALENDAR")
                .setRegion(UiRegionRegistry.accountRootQuaternaryRegion)
                .show();

        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getRegionLabelFor(UiRegionRegistry.accountRootQuaternaryRegion))
                .put(AnalyticsMetaField.ACTION, "POPUP_CALENDAR")
                .put(AnalyticsMetaField.RESULT_KEY, "SHOWN"));
    }

    /**
     * Drops any launch date range so the picked range takes over, updates the header text, and
     * reloads transactions through the initial loader.
     */
    private void applyDateRange(DateRange r) {
        searchState.dateRange = null;
        transactionsController.startDate = r.start;
        transactionsController.endDate = r.end;

        updateCalendarPickerText();

        transactionsController.initialLoader.load();
    }


    private File getLogoFileForAccount() {
        return accountService.getLogoFile(account.id, AndroidUtils.getDensityBucket());

    }

    /**
     * Back first collapses an open search field. Only when search is closed does it leave the
     * screen.
     */
    @Override
    protected void navigateBack() {
        MenuItem menuItem = getSearchMenuItem();

        if (menuItem.isActionViewExpanded()) {
            menuItem.collapseActionView();
        } else {
            super.navigateBack();
        }
    }

    @Override
    public void onMenuReady(Menu menu) {
        MenuItem menuItem = getSearchMenuItem();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MfmUtils.setupSearchView(
                menuItem,
                searchViewListener,
                AccountRootActivity::logSearchInputFinished,
                AccountRootActivity::logSearchCleared,
                searchManager.getSearchableInfo(getComponentName()));
        final AccountRootActivity activity = this;
        ViewListeners.setOnActionExpandListener(toolbar, menuItem, item -> activity.onSearchExpanded(item), item -> activity.handleMenuItemClick(item));
        // The search item starts hidden. onRefreshData shows it only on the history page, after
        // settings have loaded and when search is enabled.
        menuItem.setVisible(false);

    }

    /**
     * The event is logged only when ViewScope is not suppressing events.
     */
    private static void logSearchInputFinished() {
        if (!ViewScope.isSuppressingEvents()) {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getRegionLabelFor(UiRegionRegistry.accountRootQuaternaryRegion))
                    .put(AnalyticsMetaField.ACTION, "SEARCH_FIELD")
                    .put(AnalyticsMetaField.RESULT_KEY, "INPUT_FINISHED"));
        }
    }

    private static void logSearchCleared() {
        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getRegionLabelFor(UiRegionRegistry.accountRootQuaternaryRegion))
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_CLEAR"));
    }

    /**
     * Announces the search-mode description for accessibility before switching into search mode,
     * and returns true so the expansion goes ahead.
     */
    private boolean onSearchExpanded(MenuItem item) {
        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getRegionLabelFor(UiRegionRegistry.accountRootTertiaryRegion))
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_SEARCH"));
        AccessibilityUtils.announce(getSearchMenuItem().getActionView(), getSearchModeDescription(account));
        enterSearchMode();
        return true;
    }

    /**
     * Called when the search action view collapses. It always leaves search mode and returns true
     * so the collapse goes ahead.
     */
    private boolean handleMenuItemClick(MenuItem i) {
        exitSearchMode();
        return true;
    }

    /**
     * searchExpanded is set even if the action view is already expanded. The history fragment's
     * region, the analytics screen and the title change only on the first expansion.
     */
    private void enterSearchMode() {
        searchState.searchExpanded = true;
        if (!getSearchMenuItem().isActionViewExpanded()) {
            MfmFragment transactionHistoryFragment = ((ManagedFragmentPagerAdapter)
                    transactionsViewPager.getAdapter()).findFragmentByType(TransactionsHistoryFragment.class);
            if (transactionHistoryFragment != null)
                transactionHistoryFragment.setRegion(UiRegionRegistry.accountRootQuaternaryRegion);
            analyticsTrackerProvider.get()
                    .show(UiRegionRegistry.accountRootQuaternaryRegion, this);

            updateTitleForSearch(true);
        }
        ActivityContext.scheduleFlush();

    }

    /**
     * The region, analytics screen and title are reset before the ignoreCollapse check, so even a
     * collapse forced by onRefreshData updates them. Only a user collapse also refreshes dates and
     * clears the search text and the expanded flag.
     */
    private void exitSearchMode() {
        if (getSearchMenuItem().isActionViewExpanded()) {
            MfmFragment transactionHistoryFragment = ((ManagedFragmentPagerAdapter)
                    transactionsViewPager.getAdapter()).findFragmentByType(TransactionsHistoryFragment.class);
            if (transactionHistoryFragment != null)
                transactionHistoryFragment.setRegion(UiRegionRegistry.accountRootTertiaryRegion);
            analyticsTrackerProvider.get()
                    .show(UiRegionRegistry.accountRootTertiaryRegion, this);
            updateTitleForSearch(false);
            final AccountRootActivity activity = this;
            // Posted to the main thread so that focus moves to the title after the toolbar has
            // shown the non-search title.
            AndroidUtils.postToMainThread(() -> activity.focusTitleView());
        }
        if (searchState.ignoreCollapse) {
            searchState.ignoreCollapse = false;
            return;
        }
        transactionsController.refreshDates();
        searchState.searchExpanded = false;
        searchState.searchText = "";
        ActivityContext.scheduleFlush();

    }

    private void focusTitleView() {
// Set focus to accountNameHeader
        View accountNameHeader = findViewWithText(toolbar, toolbar.getTitle().toString());
        if (accountNameHeader != null) {
            accountNameHeader.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    MenuItem getSearchMenuItem() {
        return toolbar.getMenu().findItem(R.id.search);
    }


    /**
     * Re-reads the account on every refresh, so a closed or removed account finishes the activity
     * instead of showing stale data.
     */
    @Override
    protected void onRefreshData() {
        account = accountService.getAccount(account.id);
        if (account == null) {
            finish();
            return;
        }
        // 1 when the default balance type is AVAILABLE, else 0. With 1 the top label reads
        // availableBalanceLabel and the bottom label reads ledgerBalanceLabel; with 0 the two are
        // swapped.
        int bbIndex = account.defaultBalanceType == BalanceType.AVAILABLE ? 1 : 0;
        boolean isTransactionHistoryPage = isHistoryPageShown();

        // During search on the history page only the pinned content is shown and the app bar
        // collapses. In every other case the collapsing content is shown and the app bar expands.
        AndroidUtils.setVisible(appbarCollapsingContent, !searchState.searchExpanded || !isTransactionHistoryPage);
        AndroidUtils.setVisible(appbarPinnedContent, isTransactionHistoryPage && searchState.searchExpanded);

        topHeaderBalanceLabel.setText(bbIndex != 0 ? balanceRepository.endpoint.availableBalanceLabel : balanceRepository.endpoint.ledgerBalanceLabel);
        // Closed-end loans show a single balance, the default one or the secondary one when the
        // default is null, and hide the bottom balance row.
        if (account.loanDetails != null && LoanType.isCloseEnd(account.loanDetails.loanType)) {
            topHeaderBalanceValue.setText(
                    account.getDefaultBalanceFormatted() == null
                            ? account.getSecondaryBalanceFormatted()
                            : account.getDefaultBalanceFormatted()
            );
            MfmUtils.setContentDescriptionFromText(topHeaderBalanceValue);

            AndroidUtils.setVisible(bottomHeaderBalanceWrapper, false);
        } else {
            AndroidUtils.setTextAndVisibility(topHeaderBalanceValue, account.getDefaultBalanceFormatted(), balanceWrapper);
            MfmUtils.setContentDescriptionFromText(topHeaderBalanceValue);

            AndroidUtils.setTextAndVisibility(bottomHeaderBalanceValue, account.getSecondaryBalanceFormatted(), bottomHeaderBalanceWrapper);
            MfmUtils.setContentDescriptionFromText(bottomHeaderBalanceValue);
            bottomHeaderBalanceLabel.setText(bbIndex != 0 ? balanceRepository.endpoint.ledgerBalanceLabel : balanceRepository.endpoint.availableBalanceLabel);
        }
        AndroidUtils.setTextAndVisibility(bottomHeaderTransactionCounterValue,
                TextUtil.toStringOrEmpty(account.debitCardTransactionsCount),
                bottomHeaderTransactionCounterWrapper);

        appBarLayout.setExpanded(!searchState.searchExpanded || !isTransactionHistoryPage);

        // The logo is applied at most once, and only after the fetcher started in updateVisibility
        // reports ready.
        if (!vendorLogoLoaded && vendorLogoFetcher != null && vendorLogoFetcher.isReady()) {
            vendorLogoLoaded = true;
            vendorLogo.setImage(vendorLogoFetcher.getFile());
            AndroidUtils.setVisible(vendorLogo, true);
        }

        // Only one error is shown per refresh, checked in this order: settings, then transactions,
        // then account balances.
        if (accountService.settingsTask.getLastError() != null) {
            showRequestError(accountService.settingsTask,
                    R.string.transactionsErrorObtainingTransactionsMessage);
        } else if (transactionsController.initialLoader.getLastError() != null) {
            showRequestError(transactionsController.initialLoader,
                    R.string.transactionsErrorObtainingTransactionsMessage);
        } else if (accountService.accountsTask.getLastError() != null) {
            showRequestError(accountService.accountsTask,
                    R.string.msgCouldNotUpdateBalances);
        }

        accountService.settingsTask.loadIfNeeded();
        if (accountService.settingsTask.isFinished()) {

            transactionsController.initDatesIfUnset();

            // The unbounded first load is prepared only when it starts, so a range picked later keeps its end date.
            if (!transactionsController.initialLoader.isFinished() && !transactionsController.initialLoader.hasPending()) {
                transactionsController.initialLoader.prepareNoCache().loadIfNeeded();
            }

            // Runs only after settings have finished, so search availability and the initial dates
            // are known.
            getSearchMenuItem().setVisible(isTransactionHistoryPage && accountService.isTransactionsSearchEnabled());


            updateCalendarPickerText();

            MenuItem menu = getSearchMenuItem();
            // Leaving the history page with search open collapses it with ignoreCollapse set,
            // which keeps the saved query. Coming back to the history page re-expands it and
            // restores the query without submitting it.
            if (!isTransactionHistoryPage && menu.isActionViewExpanded()) {
                searchState.ignoreCollapse = true;
                menu.collapseActionView();
            }
            if (isTransactionHistoryPage && !menu.isActionViewExpanded() && searchState.searchExpanded) {
                menu.expandActionView();
                ((SearchView) getSearchMenuItem().getActionView()).setQuery(searchState.searchText, false);
            }

        }
    }

    @Override
    protected boolean handleDeepLink(UiRegion origin, Intent intent) {
        // A deep link from the secondary region switches to the details tab, but only when that
        // tab exists. The link is always reported as handled.
        if (origin == UiRegionRegistry.accountRootSecondaryRegion && hasTransactionTabs(account)) {
            transactionsViewPager.setCurrentItem(AccountDetailsTabAdapter.detailsPageIndex);
        }
        return true;

    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // Finishes when the account disappeared while another screen was open, then schedules a
        // flush in either case.
        if (accountService.getAccount(account.id) == null) {
            finish();
        }
        ActivityContext.scheduleFlush();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. Nested
     * groups are searched before later siblings, and null is returned when nothing matches.
     */
    private static View findViewWithText(ViewGroup vg, String text) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                CharSequence txt = textView.getText();
                String viewTxt = txt.toString();
                if (text.equals(viewTxt)) {
                    return child;
                }
            } else if (child instanceof ViewGroup) {
                View result = findViewWithText((ViewGroup) child, text);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Sets the visible header from the controller's current start and end dates. It also sets a
     * spoken description that adds the formatted range to the picker's label.
     */
    private void updateCalendarPickerText() {
        calendarPicker.setText(DateRangeFormatter.formatDateRangeHeader(transactionsController.startDate, transactionsController.endDate));
        MfmUtils.setContentDescriptionWithValue(calendarPicker, getString(R.string.accessibilityDateRangePicker), DateRangeFormatter.formatDateRange(ResourceUtils.getString(R.string.accessibilityDateRangePickerDialogTitle), transactionsController.startDate, transactionsController.endDate));
    }

    private static String getSearchModeDescription(Account account) {
        return MfmApp.getString(R.string.accessibilitySearchModeDescription,
                "value", JavaScriptAccountFormatter.formatSummary(account));
    }

    /**
     * The page count is two when the account has displayable details and one otherwise, so index 1
     * (details) is only requested in the first case. Any other index throws.
     */
    private static class AccountDetailsTabAdapter extends ManagedFragmentPagerAdapter {
        final static int accountTabPageIndex = 0;
        final static int detailsPageIndex = 1;

        final Account account;

        AccountDetailsTabAdapter(FragmentManager fm, Account account) {
            super(fm, hasTransactionTabs(account) ? 2 : 1);
            this.account = account;
        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case accountTabPageIndex:
                    return TransactionsHistoryFragment.newInstance(account);
                case detailsPageIndex:
                    return AccountDetailsFragment.newInstance(account);
                default:
                    throw new IllegalStateException("Unexpected tab position " + position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case accountTabPageIndex:
                    return ResourceUtils.getText(R.string.transactionsHistory);
                case detailsPageIndex:
                    return ResourceUtils.getString(R.string.accountDetails);
                default:
                    throw new IllegalStateException("Unexpected tab position " + position);
            }
        }

    }

    /**
     * True when the details fragment can build at least one displayable detail for the account.
     */
    private static boolean hasTransactionTabs(Account account) {
        return !CollectionUtils.isNullOrEmpty(AccountDetailsFragment.buildDisplayDetails(account));
    }

    @Override
    public void onLaunchParams(Map<String, Object> params) {
        // The account counts as eligible only once the Skip-A-Pay data has loaded and holds an
        // entry for this account id.
        boolean isEligibleForSkipAPay = skipAPayManager.isLoaded() && skipAPayManager.eligibleAccounts.get(account.id) != null;

        params.put("account", new AccountJsModel(account, isEligibleForSkipAPay));
    }

    private final SearchView.OnQueryTextListener searchViewListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        // Ignored off the history page. Otherwise the new text replaces the saved query and clears
        // any launch date range, and a flush is scheduled. Returning true consumes the change.
        @Override
        public boolean onQueryTextChange(String newText) {
            if (!isHistoryPageShown()) return true;
            searchState.dateRange = null;
            searchState.searchText = newText;
            ActivityContext.scheduleFlush();
            return true;
        }
    };

    /**
     * Reports whether the current page is the transaction-history fragment.
     */
    private boolean isHistoryPageShown() {
        // Judged by the fragment at the current pager index.
        ManagedFragmentPagerAdapter adapter = (ManagedFragmentPagerAdapter) transactionsViewPager.getAdapter();
        return adapter.getFragmentAt(transactionsViewPager.getCurrentItem()) instanceof TransactionsHistoryFragment;
    }


    /**
     * When the flag is true the title becomes the search-mode description. Otherwise it is the
     * HTML-rendered account name or the formatted account summary, depending on
     * showAccountNameAsTitle.
     */
    private void updateTitleForSearch(boolean videoEnabled) {
        setTitle(videoEnabled ? getSearchModeDescription(account)
                : balanceRepository.showAccountNameAsTitle
                ? AndroidUtils.fromHtml(account.name)
                : JavaScriptAccountFormatter.formatSummary(account));
    }


}
