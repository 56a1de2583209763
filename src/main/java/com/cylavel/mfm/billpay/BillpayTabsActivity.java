/*
 * Hosts the bill pay and pay-a-person screens as swipeable tabs: new payment, history and payees,
 * plus an e-bills tab that is added only when e-bills are available and at least one exists. One
 * activity serves both features by switching its region, and withFeaturePrefix renames each tab
 * fragment's region to match. Bill pay settings must be loaded before the tab adapter is attached;
 * until then a progress view replaces the tabs, and some settings errors become navigation to
 * account selection. Deep links and activity results pick the tab, carry a payee id or payment
 * into the form, and restart the settings and payments loaders.
 */
package com.cylavel.mfm.billpay;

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
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayTabsActivity extends MfmActivity {
    @InjectView(R.id.removableTabLayout)
    TabLayout tabLayout;
    @InjectView(R.id.viewPager)
    protected ViewPager viewPager;
    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View loadingProgressView;

    /**
     * Tab positions run 0 to 3 in the order used by TabPagerAdapter.getItem. defaultTab is also
     * the request code for AddPayeeActivity, and tabEbills is used only as a request code in
     * onActivityResultCustom.
     */
    private static final int defaultTab = 0;
    static final int tabEbills = 1;
    static final int tabPayees = 2;
    /**
     * Request and result codes are matched in onActivityResultCustom; the account selector opened
     * from onRefreshData is launched with requestCodePayee.
     */
    static final int requestCodeAccounts = 274;
    static final int resultCodeAccounts = 1002201;
    static final int requestCodePayee = 275;
    static final int resultCodePayee = 1002202;
    /**
     * The part of the tabs region name that comes before the root region name, computed once at
     * class load; the root name must occur inside the tabs name, since substring(0, -1) would
     * throw.
     */
    private static String regionPrefix = UiRegionRegistry.billpayTabsRegion.name.substring(0, UiRegionRegistry.billpayTabsRegion.name.indexOf(UiRegionRegistry.billPayRootRegion.name));

    public BillpayTabsActivity() {
        this(UiRegionRegistry.billPayRootRegion);
    }

    BillpayTabsActivity(UiRegion region) {
        super(region, new MfmActivity.Options().setAppBarVisible(true));
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.billpay_activity);

        // A limit of 3 pages on each side keeps all four possible tabs alive, so moving between
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(TabPagerAdapter.pageCount);
        tabLayout.setupWithViewPager(viewPager);// attach tabs to viewPager
        updateProgressVisibility();

        // On first creation the intent supplies the feature, payee id and payment. No adapter is
        // attached here, and payments are refreshed only after the settings load finishes.
        if (isFirstCreate()) {
            UiRegion e = (UiRegion) getExtra(REGION_EXTRA_KEY);
            if (e != null){
                // A pay-a-person region selects the tabs region; any other feature selects the
                // root region.
                setRegion(e.feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayTabsRegion : UiRegionRegistry.billPayRootRegion);
            }
            selectedAccountId = (String) AndroidUtils.getExtra(getIntent(), Screen.ParamKeys.payeeId);
            payment = (Payment) AndroidUtils.getExtra(getIntent(), EbillUtils.EXTRA_PAYMENT);

            billpayController.getSettingsLoader().start().whenDone(this::refreshPayments);

        } else {
            setTitle(getRegion().feature == InternalFeature.PAYAPERSON ? R.string.titlePayAPerson : R.string.titleBillpay);
            if (billpayController.getSettingsLoader().isLoaded())
                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                        hasEbills() ? TabPagerAdapter.pageCount + 1 : TabPagerAdapter.pageCount, getRegion().feature));
        }
    }

    private void refreshPayments() {
        billpayController.getPaymentsLoader().refresh();
    }

    @Inject
    private AccountsStore navigator;

    @Inject
    private MemberCredentials noAccountsDestination;

    @RecordManaged
    String selectedAccountId;

    @RecordManaged
    Ebill ebill;

    @RecordManaged
    Payment payment;

    /**
     * Moves to the new payment tab and then stores the e-bill.
     */
    void showEbill(Ebill ebill) {
        viewPager.setCurrentItem(defaultTab);
        this.ebill = ebill;
    }

    @Inject
    private BillPayService billpayController;
    @Inject
    private EbillService accountCatalog;
    @Inject
    private FeatureSettingsRegistry2 settingsService;
    @Inject
    SessionConfig iwsClient;

    /**
     * Builds the tab fragments, each moved to the adapter's feature, and also removes destroyed
     * fragments from the fragment manager through its own transaction.
     */
    private static class TabPagerAdapter extends ManagedFragmentPagerAdapter {
        private static final int pageCount = 3;
        /**
         * Holds removals collected by destroyItem during one pager update; it is null between
         * updates.
         */
        private FragmentTransaction fragmentTransaction;
        private final FragmentManager fragmentManager;
        private final InternalFeature feature;

        TabPagerAdapter(FragmentManager fragmentManager, int count, InternalFeature feature) {
            super(fragmentManager, count);
            this.fragmentManager = fragmentManager;
            this.feature = feature;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return withFeaturePrefix(new NewPaymentFragment(), feature);
                case 1:
                    return withFeaturePrefix(new BillPayHistoryFragment(), feature);
                case 2:
                    return withFeaturePrefix(new BillpayPayeeListFragment(), feature);
                // Position 3 exists only when the adapter was built with a count of 4, which
                // requires hasEbills to be true.
                case 3:
                    return withFeaturePrefix(new EbillListFragment(), feature);
                default:
                    throw new IllegalStateException("Unexpected tab position " + position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ResourceUtils.getString(R.string.bpNewTitle);
                case 1:
                    return ResourceUtils.getString(R.string.bpHistoryTitle);
                case 2:
                    return ResourceUtils.getString(R.string.bpPayeesTitle);
                case 3:
                    return ResourceUtils.getString(R.string.bpEbillsTitle);
                default:
                    throw new IllegalStateException("Unexpected tab position " + position);
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object fragment) {
            super.destroyItem(container, position, fragment);
            // Several pages can be destroyed in one update, so they share a single transaction
            // that is created on first use.
            if (fragmentTransaction == null)
                fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove((Fragment) fragment);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (fragmentTransaction != null) {
                // commitAllowingStateLoss avoids the exception a plain commit throws after the
                // activity state is saved. Executing pending transactions right away finishes the
                // removals before the pager continues.
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        }
    }


    @Override
    public void onLaunchParams(Map<String, Object> features) {
        // Only whether payee creation is allowed goes into the launch parameters, under the
        // billpaySettings key.
        features.put("billpaySettings", new BillpaySettingsJsBean(settingsService.getBillpaySettings().canCreatePayee));
    }

    @Override
    public void onRefreshData() {
        updateProgressVisibility();
        Throwable settingsError = billpayController.getSettingsLoader().getError();
        // With no settings error, an attached adapter is resized so the e-bills tab appears or
        // disappears as e-bill data changes; if no adapter is attached yet, nothing changes.
        if (settingsError == null) {
            ManagedFragmentPagerAdapter adapter = (ManagedFragmentPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                adapter.setPageCount(hasEbills() ? TabPagerAdapter.pageCount+1 : TabPagerAdapter.pageCount);
            }
        } else if (settingsError instanceof EnrollmentException) {
            // The error is cleared first so the next refresh does not open the selector again.
            billpayController.getSettingsLoader().clearError();
            Intent data = new Intent();
            AndroidUtils.putExtra2(data, BillpayAccountSelectorActivity.EXTRA_ENROLLMENT_DETAILS, ((EnrollmentException) settingsError).details);
            BaseMenuHandler.openRegionForResult(getRegion().feature == InternalFeature.PAYAPERSON ?
                    UiRegionRegistry.billpayAccountSelectorRegion : UiRegionRegistry.billPayAccountSelectorRegion, data, requestCodePayee);
        } else if (iwsClient.billPayEnabled && settingsError instanceof NoBillPayAccountsException) {
                billpayController.getSettingsLoader().clearError();
                // Registers noAccountsDestination's member id for the current feature, then opens
                // the selector without extras.
                navigator.addFeatureAccount(getRegion().feature, noAccountsDestination.memberId);
                BaseMenuHandler.openRegionForResult(getRegion().feature == InternalFeature.PAYAPERSON ?
                        UiRegionRegistry.billpayAccountSelectorRegion : UiRegionRegistry.billPayAccountSelectorRegion, null, requestCodePayee);
        } else {
            EbillUtils.showErrorIfAny(billpayController.getSettingsLoader());
        }
    }

    @Override
    protected boolean handleDeepLink(UiRegion code, Intent intent) {
        // Captured before the region can change so that a switch between bill pay and pay-a-person
        // can be detected below.
        InternalFeature initialFeature = getRegion().feature;
        if (code != null)
            setRegion(code.feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayTabsRegion : UiRegionRegistry.billPayRootRegion);
        setTitle(getRegion().feature == InternalFeature.PAYAPERSON ? R.string.titlePayAPerson : R.string.titleBillpay);

        // The link is reported as not handled while settings load or are missing. A new load
        // starts only when the loader wants a refresh, holds no error and an intent is present, so
        // a failed load is not restarted here.
        if (billpayController.getSettingsLoader().isLoading()) return false;
        if (!billpayController.getSettingsLoader().isLoaded()) {
            if (billpayController.getSettingsLoader().shouldRefresh() && billpayController.getSettingsLoader().getError() == null && intent != null) {
                billpayController.getSettingsLoader().start().whenDone(this::refreshPaymentsForDeepLink);
                updateProgressVisibility();
            }
            return false;
        }
        boolean featureHasChanged = initialFeature != getRegion().feature;
        // The adapter is replaced when the feature changes, because its fragments carry regions
        // for the old feature.
        if (viewPager.getAdapter() == null || featureHasChanged)
            viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                    hasEbills() ? TabPagerAdapter.pageCount + 1 : TabPagerAdapter.pageCount, getRegion().feature));
        if (featureHasChanged)
            onScreenResumed();
        // Extras replace the stored payee id and payment only when present; otherwise the current
        // values stay.
        selectedAccountId = AndroidUtils.getExtraOrDefault(intent, Screen.ParamKeys.payeeId, selectedAccountId);
        payment = AndroidUtils.getExtraOrDefault(intent, EbillUtils.EXTRA_PAYMENT, payment);

        // Maps the link region to a tab. A value of -1 means no tab applies, for example an add
        // payee region or a null code.
        int switchToTab = -1;
        if (code == UiRegionRegistry.billPayRootRegion
                || code == UiRegionRegistry.billPayNewPaymentRegion
                || code == UiRegionRegistry.payPersonNewPaymentRegion) {
            switchToTab = 0;
        } else if (code == UiRegionRegistry.billPayTabsScreenRegion
                || code == UiRegionRegistry.payPersonHistoryRegion) {
            switchToTab = 1;
        } else if (code == UiRegionRegistry.billpayTabsRegion
                || code == UiRegionRegistry.billPayPayeesRegion
                || code == UiRegionRegistry.billpayTabsAltRegion) {
            switchToTab = 2;
        } else if (code == UiRegionRegistry.billPayEBillsRegion
                || code == UiRegionRegistry.payPersonEBillsRegion) {
            switchToTab = 3;
        }
        if (switchToTab >= 0) {
            // A link to the new payment tab clears an existing form; the fragment is absent until
            // the pager has created it.
            if (switchToTab == 0) {
                NewPaymentFragment v = MfmUtils.getPageFragmentByClass(viewPager, NewPaymentFragment.class);
                if (v != null) {
                    v.resetForm();
                }
            }
            viewPager.setCurrentItem(switchToTab);
            if (selectedAccountId != null || payment != null || switchToTab == 0)
                ActivityContext.scheduleFlush();
        } else if (code == UiRegionRegistry.billPayAddPayeeRegion || code == UiRegionRegistry.payPersonAddPayeeRegion) {
            // Add payee opens on top with request code 0 (defaultTab), and its RESULT_OK is
            // handled in onActivityResultCustom.
            ActivityLauncher.create()
                    .withNamedExtra(REGION_EXTRA_KEY, code)
                    .setTargetClass(AddPayeeActivity.class)
                    .launchForResult(BillpayTabsActivity.defaultTab);
        }
        return true;
    }

    private void refreshPaymentsForDeepLink() {
        billpayController.getPaymentsLoader().refresh();
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // Settings reload, followed by a payments load, when the account request returns
        // resultCodeAccounts or returns before settings ever loaded, or when the payee request
        // returns resultCodePayee. For example, the account request returning any other code after
        // settings loaded does nothing.
        if ((requestCode == requestCodeAccounts && (!billpayController.getSettingsLoader().isLoaded() || resultCode == resultCodeAccounts))
                || (requestCode == requestCodePayee && resultCode == resultCodePayee)) {
            billpayController.getSettingsLoader().start().whenDone(this::loadPayments);
        } else if (requestCode == tabEbills && data != null) {
            showEbill((Ebill) AndroidUtils.getExtra(data, "EBILL"));
        } else if (requestCode == defaultTab && resultCode == RESULT_OK) {
            // After a payee is added, its returned id, if any, replaces the stored one, and the
            // reset form on the first tab is flushed.
            selectedAccountId = AndroidUtils.getExtraOrDefault(data, Screen.ParamKeys.payeeId, selectedAccountId);
            MfmUtils.getPageFragmentByClass(viewPager, NewPaymentFragment.class).resetForm();
            viewPager.setCurrentItem(defaultTab);
            ActivityContext.scheduleFlush();
        }
    }

    private void loadPayments() {
        billpayController.getPaymentsLoader().start();
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean hasEbills() {
        // True only when e-bills are available and at least one is loaded; this decides between 3
        // and 4 tabs.
        if (accountCatalog.isEbillAvailable() && !accountCatalog.ebills.isEmpty())
            return true;
        else
            return false;
    }

    /**
     * Moves a fragment's region to the other feature by name: a bill pay region gains regionPrefix
     * in front, and any other feature's region loses that many leading characters. For example,
     * with a 4-character prefix a 12-character name keeps its last 8. A region that already
     * matches is left unchanged.
     */
    private static <T extends MfmFragment> T withFeaturePrefix(T fragment, InternalFeature internalFeature) {
        if (fragment.region.feature != internalFeature) {
            if (fragment.region.feature == InternalFeature.BILLPAY) {
                fragment.region = UiRegion.findInternal(regionPrefix + fragment.region.name);
            } else {
                fragment.region = UiRegion.findInternal(fragment.region.name.substring(regionPrefix.length()));
            }
        }
        return fragment;
    }

    // Shows the loading indicator instead of the tabs while bill pay settings are not available.
    private void updateProgressVisibility() {
        boolean displayProgress = billpayController.getSettingsLoader().isLoading() || settingsService.getBillpaySettings() == null;
        AndroidUtils.setVisible(loadingProgressView, displayProgress);
        AndroidUtils.setVisible(tabLayout, !displayProgress);
        AndroidUtils.setVisible(viewPager, !displayProgress);
    }
}
