package com.cylavel.mfm.paypal;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.paypal.fragments.PaypalHistoryFragment;
import com.cylavel.mfm.paypal.fragments.PaypalNewPaymentFragment;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class PaypalTabsActivity extends MfmActivity {

    /**
     * Generated token shared with PaypalStatusActivity, which reads its funds-availability date
     * from the extra under this key.
     */
    static final String SELECTED_TAB_KEY = LangUtils.newToken();

    // region injected fields

    @Inject
    private SessionConfig apiService;

    @Inject
    private PaypalSettingsHolder accountStore;

    @Inject
    private PaypalHistoryHolder historyStore;

    @Inject
    private PaypalDisclosureTask presenter;

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;

    @InjectView(R.id.removableTabLayout)
    private TabLayout tabLayout;

// endregion

    @RecordManaged
    private boolean promptShown;

    public PaypalTabsActivity() {
        super(UiRegionRegistry.paypalTabsRegion, new Options().setAppBarVisible(true));
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.paypal_activity);
        setTitle(R.string.titlePaypal);


        // The count of 2 must match getItem and getPageTitle, which accept only positions 0 and 1
        // and throw for any other position.
        PaypalTabsActivity.TabsPagerAdapter tabsPagerAdapter = new PaypalTabsActivity.TabsPagerAdapter(
                getSupportFragmentManager(),
                2
        );
        viewPager.setAdapter(tabsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Refreshes start only when isFirstCreate is true, not on every call of updateVisibility.
        if (isFirstCreate()) {
            accountStore.refresh();
            historyStore.refresh();
        }
    }

    @Override
    protected void onRefreshData() {
        // Priority: an account error wins over a history error, and the prompt appears only when
        // neither store reports an error. For example, a loaded store with zero accounts shows the
        // dialog once and sets promptShown, so later refreshes skip it.
        if (accountStore.getError() != null) {
            showRequestError(accountStore, R.string.paypalSnackbarAccountsRefreshFailed);
        } else if (historyStore.getError() != null) {
            showRequestError(historyStore, R.string.paypalSnackbarHistoryRefreshFailed);
        } else if (!promptShown && accountStore.isLoaded() && accountStore.accounts.size() < 1) {
            promptShown = true;
            MfmApp.showDialog(
                    apiService.addressConfig.message,
                    AndroidUtils.finishRunnable
            );
        }
        // Runs after whichever branch above was taken, including none.
        showLoading(presenter);
    }

    @Override
    protected boolean handleDeepLink(UiRegion region, Intent data) {
        if (region == UiRegionRegistry.payPalHistoryRegion) {
            // Index 1 is the history tab, as created by getItem.
            viewPager.setCurrentItem(1);
        } else if (region == UiRegionRegistry.payPalHowItWorksRegion) {
            HowItWorksActivity.start();
        }
        // Returns true for every region, including regions that neither branch handles.
        return true;
    }

    private static class TabsPagerAdapter extends ManagedFragmentPagerAdapter {

        private TabsPagerAdapter(FragmentManager fm, int itemCount) {
            super(fm, itemCount);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new PaypalNewPaymentFragment();
                case 1:
                    return new PaypalHistoryFragment();
                default:
                    throw new IllegalStateException("Unexpected tab position " + position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ResourceUtils.getString(R.string.paypalNewTitle);
                case 1:
                    return ResourceUtils.getString(R.string.paypalHistoryTitle);
                default:
                    throw new IllegalStateException("Unexpected tab position " + position);
            }
        }
    }
}
