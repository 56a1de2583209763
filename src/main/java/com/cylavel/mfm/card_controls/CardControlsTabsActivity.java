/*
 * Hosts the card-controls screen: a view pager whose pages depend on what the card service
 * reports, with a spinner, the tabs container or an empty view shown according to the settings
 * task's state. updateVisibility builds the nested adapter and, on first create, starts the
 * settings load or refreshes the service. onRefreshData then rebuilds the page list once settings
 * finish. Deep links go to a page or to a child activity only after the tasks they depend on
 * finish, and return false while those tasks run. Results from child activities restart the
 * travels task or refresh the service.
 */
package com.cylavel.mfm.card_controls;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CardControlsTabsActivity extends MfmActivity {
    private static final int activateCardRequestCode = 1;
    /**
     * Request code used when starting ScheduleTravelActivity; a RESULT_OK under this code restarts
     * the travels task.
     */
    static final int scheduleTravelRequestCode = 2;

    @InjectView(R.id.cardControlsTabsContainer) private ViewGroup tabsContainer;
    @InjectView(R.id.initialLoadingProgressBarViewGroup) private View progressBarGroup;
    @InjectView(R.id.removableTabLayout) private TabLayout tabLayout;
    @InjectView(android.R.id.empty) private EmptyView emptyView;
    @InjectView(R.id.pager) ViewPager pager;
    @Inject private CardControlService cardControlsManager;
    @Inject SessionConfig iwsManager;
    @Inject private AccountsStore featureManager;
    @Inject private MemberCredentials featureFlags3;

    TabsPagerAdapter pagerAdapter;

    /**
     * Both codes come from LangUtils.nextShortId; onActivityResultCustom refreshes the service
     * only when the request and the result code both match.
     */
    static final int cardControlsRequestCode = LangUtils.nextShortId();
    static final int cardControlsResultCode = LangUtils.nextShortId();

    public CardControlsTabsActivity() {
        super(UiRegionRegistry.cardControlsTabsRegion, new Options()
            .setAppBarVisible(true));
    }

    /**
     * Keeps the page list as fragment classes with titles in a parallel list, and creates a fresh
     * fragment on each getItem call. Pages dropped through destroyItem are gathered into one
     * transaction, which finishUpdate commits.
     */
    static class TabsPagerAdapter extends ManagedFragmentPagerAdapter {
        private final FragmentManager fragmentManager;
        private FragmentTransaction transaction;
        private List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
        private List<CharSequence> tabTitles = new ArrayList<>();
        private CardControlService cardControls;
        private TabLayout tabLayout;

        /**
         * Builds the page list at once, so the adapter already has its count when the pager
         * receives it.
         */
        private TabsPagerAdapter(FragmentManager fragmentManager, CardControlService cardControls, @Nullable TabLayout tabLayout) {
            super(fragmentManager, 0);
            this.fragmentManager = fragmentManager;
            this.cardControls = cardControls;
            this.tabLayout = tabLayout;
            rebuildTabs();
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Needs an accessible no-argument constructor; reflection failures are rethrown as
                // IllegalStateException with the failing position.
                return fragmentClasses.get(position).newInstance();
            }
            catch (InstantiationException e) {
                throw new IllegalStateException("Error instantiating pager item position = " + position, e);
            }
            catch (IllegalAccessException e) {
                throw new IllegalStateException("Error instantiating pager item position = " + position, e);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles stay index-aligned with fragmentClasses because rebuildTabs always adds to
            // both together.
            return tabTitles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, final Object object) {
            super.destroyItem(container, position, object);
            // The transaction is opened lazily and shared by every destroyItem call until
            // finishUpdate.
            if (this.transaction == null) {
                this.transaction = fragmentManager.beginTransaction();
            }

            // The removal is only queued here; it takes effect when finishUpdate commits it.
            this.transaction.remove((Fragment)object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            FragmentTransaction transaction = this.transaction;
            if (transaction != null) {
                // commitAllowingStateLoss lets the commit run even after the activity state is
                // saved. executePendingTransactions applies it at once. The field is cleared so
                // the next batch opens a new transaction.
                transaction.commitAllowingStateLoss();
                this.transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        /**
         * Compares by class identity. Returns -1 when the class is not a current page, for example
         * TravelsFragment when there is no travel card.
         */
        int positionOf(Class<? extends Fragment> fragmentClass) {
            for (int i = 0; i < fragmentClasses.size(); i++) {
                if (fragmentClasses.get(i) == fragmentClass)
                    return i;
            }

            return -1;
        }

        /**
         * Page order is: my cards when cards exist, then schedule-new-travel, then scheduled
         * travels. The schedule page needs a travel card, travel-as-tab mode and permission to
         * add; the travels page needs only a travel card. With cards and all travel conditions
         * met, pages are 0 cards, 1 schedule, 2 travels; without cards, travels moves to 1.
         */
        void rebuildTabs() {
            // Clearing both lists makes repeat calls replace the pages instead of appending to
            // them.
            fragmentClasses.clear();
            tabTitles.clear();

            if (cardControls.hasCards()) {
                fragmentClasses.add(CardControlsFragment.class);
                tabTitles.add(ResourceUtils.getString(R.string.cardControlsMyCardsTitle));
            }

            if (cardControls.hasTravelCard()) {
                if (cardControls.isNewTravelAsTab() && cardControls.canAddTravel()) {
                    fragmentClasses.add(ScheduleTravelFragment.class);
                    tabTitles.add(ResourceUtils.getString(R.string.cardControlScheduleNewTravelTabTitle));
                }

                fragmentClasses.add(TravelsFragment.class);
                tabTitles.add(ResourceUtils.getString(R.string.cardControlScheduledTravelsTitle));
            }

            setPageCount(fragmentClasses.size());
            // tabs are only shown when there is more than one page
            AndroidUtils.setVisible(tabLayout, fragmentClasses.size() > 1);
        }
    }

    /**
     * Runs the layout setup on every call and makes a new adapter from the service's current
     * state. Only the first create starts the settings load or triggers the refresh.
     */
    @Override
    protected void updateVisibility() {
        setContentView(R.layout.cc_cards_activity);
        setTitle(R.string.cardControlsCardsTitle);

        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), cardControlsManager, tabLayout);

        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);

        if (isFirstCreate()) {
            // While settings are not yet loaded, a spinner is shown in place of the tabs. When
            // loading finishes, the travels list is loaded if there are travels.
            if (!cardControlsManager.getSettingsTask().isFinished()) {
                AndroidUtils.setVisible(progressBarGroup, true);
                AndroidUtils.setVisible(tabsContainer, false);

                cardControlsManager.getSettingsTask().start().addListener(()->loadTravelsIfAny());
            }
            else {
                AndroidUtils.setVisible(progressBarGroup, false);

                // Settings are already loaded, so the spinner is hidden and the service is asked
                // to refresh only if it is dirty.
                cardControlsManager.refreshIfDirty();
            }
        }
    }

    private void loadTravelsIfAny() {
        // Travels are requested only when the service reports some, so members without travels
        // skip that request.
        if (cardControlsManager.hasTravels()) {
            cardControlsManager.getTravelsTask().start();
        }
    }

    @Override
    protected void onRefreshData() {
        // A member who has no cards, once the settings request is over, is sent to the account
        // selector when there are card-control accounts. The flag is cleared first so this runs
        // once.
        if (cardControlsManager.getSettingsTask().isStarted() && !cardControlsManager.getSettingsTask().hasPending() && cardControlsManager.isMemberHasNoCards()) {
            cardControlsManager.clearMemberHasNoCards();
            // The current member's id is recorded for the card-controls feature before the check
            // for accounts still lacking it.
            featureManager.addFeatureAccount(InternalFeature.CARD_CONTROLS, featureFlags3.memberId);
            if (CollectionUtils2.isNotEmpty(featureManager.getAccountsWithoutFeature(InternalFeature.CARD_CONTROLS))) {
                ActivityLauncher.create().launchForResultAndFinishTo(CardControlsAccountSelectorActivity.class);
                // Nothing else on this screen is updated once the selector is launched.
                return;
            }
        }

        // The three views exclude one another. The spinner shows only while settings are
        // unfinished with a request pending. The tabs need cards or a travel card; otherwise the
        // empty view shows.
        boolean showProgress = !cardControlsManager.getSettingsTask().isFinished() && cardControlsManager.getSettingsTask().hasPending();
        boolean showTabs = cardControlsManager.hasCards() || cardControlsManager.hasTravelCard();

        AndroidUtils.setVisible(progressBarGroup, showProgress);
        AndroidUtils.setVisible(tabsContainer, !showProgress && showTabs);
        AndroidUtils.setVisible(emptyView, !showProgress && !showTabs);

        // An error in the initial settings load is reported ahead of one in the update task, so
        // each refresh shows at most one message.
        if (cardControlsManager.getSettingsTask().getFailure() != null) {
            showRequestError(cardControlsManager.getSettingsTask(), R.string.cardControlsErrorObtainingCardsMessage);
        }
        else if (cardControlsManager.getSettingsTaskForUpdate().getFailure() != null) {
            showRequestError(cardControlsManager.getSettingsTaskForUpdate(), R.string.cardControlsErrorObtainingCardsMessage);
        }

        // Pages are rebuilt only after settings finish and the spinner is off, so rebuildTabs
        // reads the loaded card and travel flags.
        if (cardControlsManager.getSettingsTask().isFinished() && !showProgress) {
            pagerAdapter.rebuildTabs();
        }
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // A successful schedule-travel result reloads the travels so the new entry is fetched.
        if (resultCode == RESULT_OK && requestCode == scheduleTravelRequestCode) {
            cardControlsManager.getTravelsTask().start();
        }
        else if (requestCode == cardControlsRequestCode && resultCode == cardControlsResultCode) {
            cardControlsManager.refreshIfDirty();
        }
    }

    /**
     * Returns false while a task the target region needs is unfinished. Returns true once the link
     * is dealt with, including when the target is not available, such as an edit link without a
     * travel card.
     */
    @Override
    protected boolean handleDeepLink(UiRegion region, final Intent intent) {
        if (!cardControlsManager.getSettingsTask().isFinished()) {
            return false;
        }

        // Rebuilding first makes positionOf match the current settings before any page is
        // selected.
        pagerAdapter.rebuildTabs();

        if (region == UiRegionRegistry.activateCardRegion) {
            if (cardControlsManager.isActivationAvailable()) {
                ActivityLauncher.startForResult(ActivateCardActivity.class, activateCardRequestCode);
            }
        }
        else if (region == UiRegionRegistry.travelsRegion) {
            if (!cardControlsManager.getTravelsTask().isFinished()) {
                return false;
            }
            if (cardControlsManager.hasTravelCard()) {
                pager.setCurrentItem(pagerAdapter.positionOf(TravelsFragment.class));
            }
        }
        else if (region == UiRegionRegistry.editTravelRegion || region == UiRegionRegistry.scheduleTravelRegion) {
            if (!cardControlsManager.getSettingsTaskForUpdate().isFinished()) {
                return false;
            }

            if (!cardControlsManager.hasTravelCard()) {
                return true;
            }

            // && binds tighter than ||, so this passes when adding is allowed for a schedule link
            // or modifying is allowed for an edit link.
            if (cardControlsManager.canAddTravel() && region==UiRegionRegistry.scheduleTravelRegion ||
                cardControlsManager.canModifyTravel() && region==UiRegionRegistry.editTravelRegion) {

                // Both link kinds open the schedule tab when it is present; otherwise
                // ScheduleTravelActivity is started for a result.
                if (cardControlsManager.isNewTravelAsTab() && pagerAdapter.positionOf(ScheduleTravelFragment.class) >= 0) {
                    showTab(ScheduleTravelFragment.class);
                }
                else {
                    ActivityLauncher.startForResult(ScheduleTravelActivity.class, scheduleTravelRequestCode);
                }
            }
        }
        else if (region == UiRegionRegistry.cardControlsCardsRegion) {
            if (cardControlsManager.hasCards()) {
                pager.setCurrentItem(pagerAdapter.positionOf(CardControlsFragment.class));
            }
        }

        return true;
    }

    @Override
    public void onLaunchParams(Map<String, Object> launchParams) {
        // Exposes the activation, travel-card and add-travel flags under the cardControlsSettings
        // key.
        launchParams.put("cardControlsSettings", new CardControlsSettingsJsBean(
            cardControlsManager.isActivationAvailable(),
            cardControlsManager.hasTravelCard(),
            cardControlsManager.canAddTravel())
        );
    }

    /**
     * The adapter is set on the pager again before the page is chosen, so the pager reloads
     * against the rebuilt list.
     */
    void showTab(Class<? extends MfmFragment> tabClass) {
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pagerAdapter.positionOf(tabClass));
    }
}
