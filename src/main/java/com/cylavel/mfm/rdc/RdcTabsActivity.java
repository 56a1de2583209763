/*
 * Hosts the mobile deposit screen: a pager with a New tab and, for trusted sessions, a History
 * tab. On first creation it reloads the RDC accounts and, when trusted, loads the history.
 * onRefreshData shows a progress group while loading, then handles a finished accounts load once.
 * A load error opens RdcErrorActivity. No accounts lead to account selection or a not-eligible
 * screen. Otherwise the endorsement popup may open. The static popup helpers are shared with
 * RdcExtraEndorsementDialog, which stores the key that shouldShowPopup compares.
 */
package com.cylavel.mfm.rdc;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.user_settings.json.ExtraEndorsementSettings;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import roboguice.inject.InjectView;

public class RdcTabsActivity extends MfmActivity {

	public RdcTabsActivity() {
		super(UiRegionRegistry.rdcTabsRegion, new Options().setAppBarVisible(true));
	}

	@InjectView(R.id.initialLoadingProgressBarViewGroup) private View progressBarGroup;
	@InjectView(R.id.rdcTabsContainer) private View tabsContainer;

	@InjectView(R.id.pager) ViewPager pager;
	@InjectView(R.id.removableTabLayout) private TabLayout tabLayout;

	@Inject private RdcService rdcService;
	@Inject private SessionConfig featureSettings;
	@Inject private AccountsStore accountsStore;
	@Inject private MemberCredentials loadState;

	/**
	 * errorShown makes each finished accounts load handled once; popupShown limits the endorsement
	 * popup to one showing.
	 */
	@RecordManaged private boolean errorShown;
	@RecordManaged private boolean popupShown;

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.rdc_activity);
		setTitle(R.string.titleMobileDeposit);
		RdcTabsPagerAdapter adapter = new RdcTabsPagerAdapter(getSupportFragmentManager(), tabLayout, featureSettings.trusted);
		pager.setAdapter(adapter);
		tabLayout.setupWithViewPager(pager);
		// Layout and adapter are set up on every call, but the loaders start only on first
		// creation.
		if (isFirstCreate()) {
			rdcService.accountsLoader.reload();
			if (featureSettings.trusted) {
				rdcService.historyLoader.loadIfNeeded();
			}
		}
	}

	@Override
	protected void onRefreshData() {
		// A pending accounts load clears errorShown, so the outcome of every reload, including one
		// started from onActivityResultCustom, is handled again.
		if (rdcService.accountsLoader.hasPending()) {
			errorShown = false;
		}
		// && binds tighter than ||, so pending history counts only for trusted sessions.
		boolean loading = rdcService.accountsLoader.hasPending() ||
				featureSettings.trusted && rdcService.historyLoader.hasPending();
		AndroidUtils.setVisible(progressBarGroup, loading);
		AndroidUtils.setVisible(tabsContainer, !loading && !rdcService.accounts.isEmpty());
		if (!errorShown && !rdcService.accountsLoader.hasPending() && rdcService.accountsLoader.wasExecuted()) {
			errorShown = true;
			if (rdcService.accountsLoader.getLastError() != null) {
				// request code 274 is handled in onActivityResultCustom
				ActivityLauncher.create().withNamedExtra(StatusActivity.EXTRA_TITLE,
						MfmApp.getErrorMessage(rdcService.accountsLoader.getLastError(), getString(R.string.msgDefaultErrorMessage)))
						.withNamedExtra(RdcErrorActivity.notEligibleKey, true)
						.launchForResultTo(RdcErrorActivity.class, 274);
				return;
			} else if (rdcService.accounts.isEmpty()) {
				// With account selection on, the RDC feature account is added for the member
				// first. If accounts without the RDC feature remain, the selector opens and this
				// branch returns.
				if (featureSettings.rdcAccountSelectionEnabled) {
					accountsStore.addFeatureAccount(InternalFeature.RDC, loadState.memberId);
					if (!accountsStore.getAccountsWithoutFeature(InternalFeature.RDC).isEmpty()) {
						ActivityLauncher.create().launchForResultAndFinishTo(RdcAccountSelectorActivity.class);
						return;
					}
				}
				// Reached with no accounts and no selector opened. The title is
				// rdcService.errorMessage unless it is blank, otherwise the default not-eligible
				// text.
				ActivityLauncher.create().withNamedExtra(StatusActivity.EXTRA_TITLE,
						TextUtil.firstNonBlank((CharSequence) rdcService.errorMessage, (CharSequence) getString(R.string.msgNotEligibleForRdc)))
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.withNamedExtra(RdcErrorActivity.notEligibleKey, false)
						.launchForResultAndFinishTo(RdcErrorActivity.class);
			} else if (!popupShown && shouldShowPopup(ExtraEndorsementSettings.PopupDisplayMode.OPEN)) {
				popupShown = true;
				new RdcExtraEndorsementDialog(null).show();
			}
		}
	}

	@Override
	protected boolean handleDeepLink(UiRegion region, Intent intent) {
		if (region == UiRegionRegistry.rdcHowItWorksRegion) {
			HowItWorksActivity.start();
		} else if (Boolean.TRUE.equals(featureSettings.trusted)) {
			if (region == UiRegionRegistry.rdcHistoryRegion) {
				// Page 1 is the History tab, which refreshPages adds only when trusted.
				// Boolean.TRUE.equals treats a null flag as untrusted.
				pager.setCurrentItem(1);
			}
		}
		return true;
	}

	/**
	 * Keeps a list of fragment classes, New always and History when trusted. It hides the tab
	 * strip when only one page exists.
	 */
	private static class RdcTabsPagerAdapter extends ManagedFragmentPagerAdapter {

		private TabLayout tabLayout;
		private List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
		private List<CharSequence> titles = new ArrayList<>();
		private Boolean trusted;

		private RdcTabsPagerAdapter(FragmentManager fm, @Nullable TabLayout tabLayout, Boolean trusted) {
			super(fm, 0);
			this.tabLayout = tabLayout;
			this.trusted = trusted;
			refreshPages();
		}

		@Override
		public Fragment getItem(int position) {
			try {
				// Each page is a fresh instance made by reflection, which needs a public
				// no-argument constructor; reflection errors become IllegalStateException.
				return fragmentClasses.get(position).newInstance();
			} catch (InstantiationException e) {
				throw new IllegalStateException("Error instantiating pager item position = " + position, e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Error instantiating pager item position = " + position, e);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		void refreshPages() {
			fragmentClasses.clear();
			titles.clear();
			fragmentClasses.add(RdcNewDepositFragment.class);
			titles.add(ResourceUtils.getString(R.string.labelRdcNew));
			// trusted is unboxed here, so it must be non-null.
			if (trusted) {
				fragmentClasses.add(RdcHistoryFragment.class);
				titles.add(ResourceUtils.getString(R.string.labelRdcHistory));
			}
			setPageCount(fragmentClasses.size());
			AndroidUtils.setVisible(tabLayout, fragmentClasses.size() > 1);
		}
	}

	@Override
	protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
		// Only this request code paired with this result code reloads the accounts.
		if (requestCode == 274
				&& resultCode == 1002201) {
			rdcService.accountsLoader.reload();
		}
	}

	/**
	 * True when popup settings exist with the given mode and either the checkbox is hidden or the
	 * stored stamp differs from the current key. Editing the header or body changes the key, so a
	 * dismissed popup shows again.
	 */
	static boolean shouldShowPopup(ExtraEndorsementSettings.PopupDisplayMode mode) {
		ExtraEndorsementSettings es = popupSettings();
		if (es != null && es.popupDisplayMode == mode) {
			if (!es.dontShowAgainVisible) {
				return true;
			}
			AccountPreferences preferences = ResourceUtils.injector.getInstance(AccountPreferences.class);
			return !popupSettingsKey().equals(preferences.extraEndorsementStamp);
		}
		return false;
	}

	/**
	 * Joins the mode's string form, header and body with no separator; StringUtils.join treats
	 * null elements as empty. Expects popupSettings to be non-null.
	 */
	static String popupSettingsKey() {
		ExtraEndorsementSettings es = popupSettings();
		return StringUtils.join(es.popupDisplayMode, es.popupHeader, es.popupBody);
	}

	/**
	 * Null when the RDC feature has no settings or no rdcSettings.
	 */
	@Nullable
	static ExtraEndorsementSettings popupSettings() {
		FeatureSettings featureSettings =
				ResourceUtils.injector.getInstance(FeatureSettingsRegistry2.class).getFeatureSettingsFor(InternalFeature.RDC);
		return featureSettings != null && featureSettings.rdcSettings != null
				? featureSettings.rdcSettings.extraEndorsementSettings
				: null;
	}
}
