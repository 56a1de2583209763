/*
 * Hosts the external transfer tabs and steers the EFT loaders. On first create it loads the
 * account display templates and starts the version check. Each onRefreshData shows loading while
 * the version or accounts loader runs, closes the screen through a dialog when the API is
 * unsupported or a load failed, and once accounts are in starts the transfers, eligibility and
 * timezone loads. Deep links switch tabs only after that point.
 */
package com.cylavel.mfm.eft;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EftTabsActivity extends MfmActivity {
	@Inject
	private SessionConfig iwsService;
	@Inject
	private EftTransferManager eftService;
	@Inject
	private FeatureSettingsRegistry2 userSettings;

	@InjectView(R.id.viewPager)
	protected ViewPager viewPager;
	@InjectView(R.id.removableTabLayout)
	private TabLayout tabLayout;

	public EftTabsActivity() {
		super(UiRegionRegistry.eftTabsRegion, new Options().setAppBarVisible(true));
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.external_transfer_activity);
		setTitle(R.string.titleExternalTransfer);

		final FeatureSettings settings = userSettings.getFeatureSettingsFor(InternalFeature.EFT);
		// Three tabs by default; only when eftSettings exist and disable external account
		// registration is the count 2, which leaves out position 2.
		final int tabCount = ((settings.eftSettings != null)
				&& !settings.eftSettings.isExternalAccountsRegistrationEnabled)
						? 2
						: 3;

		viewPager.setAdapter(new EftTabsAdapter(getSupportFragmentManager(), tabCount));
		tabLayout.setupWithViewPager(viewPager);

		// Limited to the first create so the templates and the version load are not redone when
		// the view is rebuilt.
		if (isFirstCreate()) {
			if (settings.eftSettings != null) {
				JavaScriptAccountFormatter.loadFundAccountTemplates(
						settings.eftSettings.externalAccountLine1Format,
						settings.eftSettings.externalAccountLine2Format);
			}
			eftService.versionLoader.load();
		}
	}

	@Override
	public void onRefreshData() {
		// Stops here while either loader runs, since the later checks need their outcomes.
		final boolean needService = eftService.versionLoader.isLoading() || eftService.accountsLoader.isLoading();
		setLoading(needService, null);
		if (needService) {
			return;
		}
		if (eftService.versionLoader.isLoaded() && !eftService.isApiSupported()) {
			MfmApp.showDialog(ResourceUtils.getText(R.string.eftServerApiNotSupported),
					AndroidUtils.finishActivity);
			return;
		}
		// Cleared after showing so a later refresh does not show the same error twice.
		if (eftService.versionLoader.getError() != null) {
			DialogBuilder.showError(eftService.versionLoader.getError(), AndroidUtils.finishActivity);
			eftService.versionLoader.clearError();
			return;
		}
		// Account errors are only looked at once the API is known to be supported.
		if (eftService.isApiSupported() && eftService.accountsLoader.isLoaded()) {
			if (eftService.accountsLoader.getError() != null) {
				DialogBuilder.showError(eftService.accountsLoader.getError(), AndroidUtils.finishActivity);
				eftService.accountsLoader.clearError();
				return;
			}

			eftService.transfersLoader.loadIfNeeded();
			eftService.eligibilityLoader.loadIfNeeded();
			eftService.timezoneLoader.loadIfNeeded();

		}
	}

	@Override
	protected boolean handleDeepLink(final UiRegion uiRegion, final Intent intent) {
		int viewPagerCurrentItem;
		// Declines deep links until the API check passes and accounts have loaded.
		if (!eftService.isApiSupported() || !eftService.accountsLoader.isLoaded()) {
			return false;
		}
		// Indexes match the adapter positions below; -1 marks a region with no tab.
		if (uiRegion == UiRegionRegistry.eftNewTransferRegion) {
			viewPagerCurrentItem = 0;
		} else if (uiRegion == UiRegionRegistry.eftHistoryRegion) {
			viewPagerCurrentItem = 1;
		} else if (uiRegion == UiRegionRegistry.eftLinkedAccountsRegion) {
			viewPagerCurrentItem = 2;
		} else {
			viewPagerCurrentItem = -1;
		}

		// How-it-works opens its own screen; any other region is still reported as handled.
		if (uiRegion == UiRegionRegistry.eftHowItWorksRegion) {
			HowItWorksActivity.start();
		} else if (viewPagerCurrentItem >= 0) {
			viewPager.setCurrentItem(viewPagerCurrentItem);
		}

		return true;
	}

	private static class EftTabsAdapter extends ManagedFragmentPagerAdapter {
		EftTabsAdapter(final FragmentManager fm, final int tabCount) {
			super(fm, tabCount);
		}

		@Override
		public Fragment getItem(final int pos) {
			switch (pos) {
			case 0:
				return new EftNewPaymentFragment();
			case 1:
				return new EftTransferListFragment();
			case 2:
				return new EftLinkAccountFragment();
			default:
				// Positions past 2 are not expected, since tabCount is 2 or 3.
				throw new IllegalStateException("Unexpected tab position " + pos);
			}
		}

		@Override
		public CharSequence getPageTitle(final int pos) {
			switch (pos) {
			case 0:
				return ResourceUtils.getText(R.string.eftNewTitle);
			case 1:
				return ResourceUtils.getText(R.string.eftReviewTitle);
			case 2:
				return ResourceUtils.getText(R.string.eftLinkAccountTitle);
			default:
				throw new IllegalStateException("Unexpected tab position " + pos);
			}
		}

	}
}
