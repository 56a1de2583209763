/*
 * Builds the home screen from an ordered list of configured sections and keeps it in step with the
 * services behind them. updateVisibility sets the layout and creates one adapter per section,
 * adding only those whose feature appears in the home screen config, in config order. On first
 * create it starts the initial loads. onRefreshData then copies service data into every adapter,
 * drives the pull-to-refresh spinner and chooses between the full-screen empty view and the
 * content. The totals menu switch flips a preference and sets totalsAccountSwitched so that the
 * next onRefreshData rebuilds the account section.
 */
package com.cylavel.mfm.accounts;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitetia.sdk.ForeSee;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.CompositeAdapter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.ForeSeeSurveyManager;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.NotificationManager2;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.investments.InvestmentUtils;
import com.cylavel.mfm.investments.InvestmentsService;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_applications.LoanApplicationsAdapter;
import com.cylavel.mfm.loan_applications.LoanApplicationsRepository;
import com.cylavel.mfm.rewards.RewardPointsAdapter;
import com.cylavel.mfm.rewards.RewardsService;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.HomeScreenStructureItem;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Home screen with the account list and the other configured sections.
 */

public class AccountsActivity extends MfmActivity {
    /**
     * Re-reports the current state to refreshScheduler; it is registered as a resume callback in
     * onModelUpdate and removed in onStateRestored.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshScheduler.onActivityResumed(getState());
        }
    };

    /**
     * Set by the totals menu switch so the next onRefreshData rebuilds the account section even
     * when no new load has finished; cleared after that rebuild.
     */
    @RecordManaged
    private boolean totalsAccountSwitched;

    /**
     * Lets deepLinkHelper.onTargetReady run only the first time onPreCreate2 sees this flag false.
     */
    @RecordManaged
    private boolean firstRunDone;

    /**
     * Finish time of the accounts load last pushed into the adapters; it starts at 0, so the first
     * loaded result with a nonzero finish time is applied.
     */
    private long lastLoadedVersion;

    @Inject
    private AccountPreferences totalsSettings;
    @Inject
    private EltenixManager totalsAccountStore;
    @Inject
    private AccountsStore membershipRepository;
    @InjectView(R.id.FormBnkFooter)
    private WebView footerWebView;
    @InjectView(R.id.accountListRefresh)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.contentContainer)
    private LinearLayout contentContainer;
    @InjectView(android.R.id.empty)
    private EmptyView emptyView;
    @InjectView(R.id.contentScrollView)
    private ScrollView contentScrollView;
    @InjectView(R.id.lplDisclaimerView)
    private TextView disclaimerView;
    @Inject
    private SessionConfig appConfig2;
    @Inject
    private FeatureSettingsRegistry2 homeScreenConfig;
    @Inject
    private AccountsService accountsSession;
    @Inject
    private RewardsService rewardsManager;
    @Inject
    private NotificationManager2 refreshScheduler;
    @Inject
    private AppStartup tracker;
    @Inject
    private AccountGroupItemFactory accountsAdapterFactory;
    @Inject
    private InvestmentsService investmentsManager;
    @Inject
    private LoanApplicationsRepository loanApplicationsManager;

    /**
     * All six adapters are fed in onRefreshData, even those not added to the container because
     * their feature is missing from the config.
     */
    private AccountListAdapter accountListAdapter;
    private TotalsAccountGroupAdapter accountsAdapter;
    private RewardPointsAdapter rewardsSection;
    private NotificationAdapter notificationsSection;
    private InvestmentAccountAdapter investmentsSection;
    private LoanApplicationsAdapter loanApplicationsSection;

    public AccountsActivity() {
        super(UiRegionRegistry.accountsRegion, new MfmActivity.Options().setAppBarVisible(true));
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.accounts_activity);
        setTitle(R.string.titleBnk);

        // Sections appear in the container in the order they are added below, so config item order
        // sets screen order.
        CompositeAdapter sections = new CompositeAdapter(contentContainer);
        notificationsSection = new NotificationAdapter();
        rewardsSection = new RewardPointsAdapter();
        accountsAdapter = new TotalsAccountGroupAdapter();
        accountListAdapter = accountsAdapterFactory.createItem();
        investmentsSection = new InvestmentAccountAdapter();
        loanApplicationsSection = new LoanApplicationsAdapter();

        // Items with an unknown featureId, or a feature without a case here, add nothing.
        for (HomeScreenStructureItem item : homeScreenConfig.getHomeScreenItems()) {
            InternalFeature feature = InternalFeature.getFeatureByNameOrNull(item.featureId);
            if (feature == null) {
                continue;
            }
            switch (feature) {
                case NOTIFICATIONS:
                    sections.addAdapter(notificationsSection);
                    break;
                case REWARDS:
                    sections.addAdapter(rewardsSection);
                    break;
                case ACCOUNTS:
                    // Totals view needs both account groups and the preference. Both adapters are
                    // added, but exactly one is active, e.g. no groups gives the plain list.
                    boolean totalsEnabled = accountsSession.hasGroups()
                                            && totalsSettings.accountsTotalEnabled;
                    accountsAdapter.setActive(totalsEnabled);
                    accountListAdapter.setActive(!totalsEnabled);
                    sections.addAdapter(accountsAdapter);
                    sections.addAdapter(accountListAdapter);
                    break;
                case INVESTMENTS:
                    sections.addAdapter(investmentsSection);
                    break;
                case LOAN_APPLICATIONS:
                    sections.addAdapter(loanApplicationsSection);
                    break;
            }
        }

        // All five transition types share one AnimatorSet with no child animations, so layout
        // changes still raise transition events.
        int[] PA_TRANSITIONS = {
                LayoutTransition.APPEARING,
                LayoutTransition.DISAPPEARING,
                LayoutTransition.CHANGE_APPEARING,
                LayoutTransition.CHANGE_DISAPPEARING,
                LayoutTransition.CHANGING
        };

        AnimatorSet set = new AnimatorSet();
        for (int i = 0; i < PA_TRANSITIONS.length; i++) {
            int t = PA_TRANSITIONS[i];
            contentContainer.getLayoutTransition().setAnimator(t, set);
        }

        // Ends the tracer started in onRefreshData once no layout transition is still running.
        contentContainer.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (!contentContainer.getLayoutTransition().isRunning()) {
                    tracer.end();
                }
            }
        });

        com.cylavel.mfm.util.MfmUtils.showHtmlContent(footerWebView,
                appConfig2.accountsScreen.footer.html, appConfig2.accountsScreen.footer.baseUrl);

        // Initial loads run only on first create: accounts only if dirty, rewards only if needed,
        // loan applications always when eligible; investments are not loaded here.
        if (isFirstCreate()) {
            accountsSession.refreshIfDirty();
            if (homeScreenConfig.isFeatureEligible(InternalFeature.REWARDS.name())) {
                rewardsManager.getPointsTask().loadIfNeeded();
            }
            if (homeScreenConfig.isFeatureEligible(InternalFeature.LOAN_APPLICATIONS.name())) {
                loanApplicationsManager.getLoadTask().load();
            }
        }

        // Pull-to-refresh reloads every eligible section through refreshAll.
        ViewListeners.setOnRefreshListener(refreshLayout, () -> refreshAll());
        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
        tracker.failPendingAuth();
        inflateMenu(R.menu.accounts_activity);

    }

    private void refreshAll() {
        // Accounts bypass the cache on a manual refresh; the other sections reload only when their
        // feature is eligible.
        accountsSession.accountsTask.prepareNoCache().reload();
        if (homeScreenConfig.isFeatureEligible(InternalFeature.REWARDS.name())) {
            rewardsManager.getPointsTask().reload();
        }
        if (homeScreenConfig.isFeatureEligible(InternalFeature.INVESTMENTS.name())) {
            investmentsManager.getAccountsLoader().reload();
        }
        if (homeScreenConfig.isFeatureEligible(InternalFeature.LOAN_APPLICATIONS.name())) {
            loanApplicationsManager.getLoadTask().load();
        }
    }

    @Override
    protected void onPreCreate2() {
        if (!firstRunDone) {
            deepLinkHelper.onTargetReady();
            firstRunDone = true;
        }
    }

    @Override
    protected void navigateBack() {
        // Back asks for confirmation first; confirming exits the app through RootActivity.exitApp.
        MfmApp.showDialog(ResourceUtils.getText(R.string.msgExit), null, RootActivity::exitApp, null);
    }

    @Override
    protected void onModelUpdate() {
        refreshScheduler.addResumeCallback(refreshTask);
        refreshScheduler.onActivityResumed(getState());
    }

    @Override
    protected void onRefreshUi() {
        if (ForeSeeSurveyManager.isSurveyRunning()) {
            ForeSee.checkIfEligibleForSurvey();
        }
    }

    @Override
    protected void onRefreshData() {
        // The spinner stays on while any load runs; && binds before ||, so investments count only
        // when investments are enabled.
        refreshLayout.setRefreshing(
                accountsSession.accountsTask.isRunning()
                || rewardsManager.getPointsTask().isRunning()
                || InvestmentUtils.isInvestmentsEnabled() && investmentsManager.getAccountsLoader().isRunning());

        notificationsSection.setNotifications(refreshScheduler.getNotifications());
        notificationsSection.notifyDataChanged();

        // The disclaimer shows only for users with an IRA and only if its text is not empty.
        AndroidUtils.setVisible(disclaimerView, accountsSession.hasIra() && StringUtils.isNotEmpty(disclaimerView.getText()));

        if (accountsSession.accountsTask.isLoaded()) {
            // Rebuilds the account section only after a newer load or a totals switch, so repeated
            // refreshes with unchanged data leave the adapters alone.
            if (accountsSession.accountsTask.getLastFinishTime() != lastLoadedVersion || totalsAccountSwitched) {
                tracer.begin();
                accountListAdapter.setAccounts(accountsSession.accounts);
                boolean totalsEnabled = accountsSession.hasGroups()
                                        && totalsSettings.accountsTotalEnabled;
                // Stores the preference as off when the list has no accounts, though this pass
                // still uses the local totalsEnabled; e.g. groups present, preference on, 0
                // accounts gives an active totals adapter but a stored false.
                totalsSettings.accountsTotalEnabled = totalsEnabled && accountListAdapter.getAccountCount() > 0;

                accountsAdapter.setActive(totalsEnabled);
                accountListAdapter.setActive(!totalsEnabled);
                // Only the now-active adapter is told its data changed.
                if (totalsEnabled) {
                    accountsAdapter.notifyDataChanged();
                } else {
                    accountListAdapter.notifyDataChanged();
                }

                totalsAccountSwitched = false;
                lastLoadedVersion = accountsSession.accountsTask.getLastFinishTime();
            }
            // Load errors are shown on every pass once loaded, not only when the section was
            // rebuilt.
            showRequestError(accountsSession.accountsTask, R.string.accountsLoadingError);
        }

        if (rewardsManager.getPointsTask().isLoaded()) {
            rewardsSection.setBalance(rewardsManager.getBalance());
            rewardsSection.notifyDataChanged();
        }

        // Investment accounts are set on every pass; their load error is shown only when
        // investments are enabled.
        investmentsSection.setAccounts(investmentsManager.getAccounts());
        if (InvestmentUtils.isInvestmentsEnabled()) {
            showRequestError(investmentsManager.getAccountsLoader(), R.string.investmentAccountLoadingError);
        }

        if (loanApplicationsManager.getLoadTask().isLoaded()) {
            loanApplicationsSection.setApplications(loanApplicationsManager.getApplications());
            loanApplicationsSection.notifyDataChanged();
        }

        // Empty means accounts are loaded and the active section has no items; && binds before ||.
        // E.g. totals on with 0 group items, or totals off with 0 accounts.
        boolean emptyViewVisible =
                accountsSession.accountsTask.isLoaded() && (
                        totalsSettings.accountsTotalEnabled
                        && accountsAdapter.getItemCount() == 0
                        || !totalsSettings.accountsTotalEnabled
                        && accountListAdapter.getAccountCount() == 0);

        if (emptyViewVisible) {

            // Error wording is used when the service returned no accounts at all, plain wording
            // when accounts exist but none are listed.
            AccountListAdapter.EmptyViewText emptyText = new AccountListAdapter.EmptyViewText(
                    ResourceUtils.getString(
                            accountsSession.accounts.isEmpty()
                                    ? R.string.accountsEmptyErrorHeader
                                    : R.string.accountsEmptyHeader),
                    ResourceUtils.getString(
                            accountsSession.accounts.isEmpty()
                                    ? R.string.accountsEmptyErrorSubHeader
                                    : R.string.accountsEmptySubHeader));

            boolean otherSectionsVisible =
                    investmentsSection.getItemCount() > 0
                    || loanApplicationsSection.getItemCount()>0
                    || notificationsSection.getItemCount() > 0
                    || rewardsSection.hasBalance();

            // If any other section has content, the message is shown inside the account list and
            // the full-screen empty view stays hidden.
            if (otherSectionsVisible) {
                accountListAdapter.setEmptyView(emptyText);
                emptyViewVisible = false;
            } else {
                emptyView.setHeaderText(emptyText.header);
                emptyView.setSubHeaderText(emptyText.subHeader);
            }
        }

        // Exactly one of the empty view and the content container is visible.
        AndroidUtils.setVisible(emptyView, emptyViewVisible);
        AndroidUtils.setVisible(contentContainer, !emptyViewVisible);

        updateTotalsMenuItem();
    }

    @Override
    protected void onStateRestored() {
        // Undoes the registration made in onModelUpdate.
        refreshScheduler.removeResumeCallback(refreshTask);
    }

    @Override
    protected void onMenuReady(Menu menu) {
        if (appConfig2.membershipSelectionEnabled) {
            // Membership choice is offered only with more than one membership account; a null list
            // counts as none.
            toolbar.getMenu().findItem(R.id.menuChooseMembership)
                    .setVisible(membershipRepository.accounts != null && membershipRepository.accounts.size() > 1);
        }
    }

    @Override
    protected boolean onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuChooseMembership:
                deepLinkHelper.openScreenWithParams(UiRegionRegistry.cardhubRegion);
                break;
            case R.id.menuTotalsAccountSwitch:
                // Flips the preference, then sets totalsAccountSwitched so the next onRefreshData
                // rebuilds the account section with the new mode.
                totalsSettings.accountsTotalEnabled = !totalsSettings.accountsTotalEnabled;
                totalsAccountStore.update();
                contentScrollView.scrollTo(0, 0);
                totalsAccountSwitched = true;
                ActivityContext.scheduleFlush();
                // Announces from the new state, e.g. after turning totals on it reads the
                // switch-off label, the same text the menu item then shows.
                AccessibilityUtils.announce(toolbar, ResourceUtils.getString(
                        totalsSettings.accountsTotalEnabled
                                ? R.string.totalsAccountMenuSwitchOff
                                : R.string.totalsAccountMenuSwitchOn));
                break;
        }
        return true;
    }

    /**
     * Menu item is shown only with account groups and at least one listed account; its icon and
     * title follow the stored preference.
     */
    private void updateTotalsMenuItem() {
        MenuItem item = toolbar.getMenu().findItem(R.id.menuTotalsAccountSwitch);
        item.setVisible(accountsSession.hasGroups() && accountListAdapter.getAccountCount() > 0);
        item.setIcon(totalsSettings.accountsTotalEnabled ? R.drawable.mask_totals_account_switch_off : R.drawable.mask_totals_account_switch_on);

        // mutate() gives this icon its own drawable state, so the tint does not change other users
        // of the same drawable.
        item.getIcon().mutate().setColorFilter(
                ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnPrimary), PorterDuff.Mode.SRC_IN);
        item.setTitle(totalsSettings.accountsTotalEnabled ? R.string.totalsAccountMenuSwitchOff : R.string.totalsAccountMenuSwitchOn);
    }

}
