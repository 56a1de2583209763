/*
 * Main score screen: a collapsing header with the score, dates, change, holder and version, above
 * a tab strip and pager with one CreditScoreFragment per display section. On first creation a
 * CreditScoreLoader fetches the score in the background and hands it to the current activity. The
 * result is kept in the creditScore field, which updateVisibility reuses on later rebuilds and
 * which the fragments read through their host. When feature settings allow it, a menu offers
 * opting out through a confirmation dialog. createOptInOutTask is shared with the opt-in screen.
 */
package com.cylavel.mfm.credit_score;

import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.drawer.BaseDrawer;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.user_settings.json.CreditScoreSettings;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import org.json.JSONException;

import roboguice.inject.InjectView;

public class CreditScoreTabsActivity extends MfmActivity {
	@InjectView(R.id.viewPager)
	private ViewPager viewPager;
	@InjectView(R.id.tabLayout)
	private TabLayout tabLayout;
	@InjectView(R.id.creditScoreValueWrapper)
	private View creditScoreValueWrapper;
	@InjectView(R.id.CreditScoreValue)
	private TextView creditScoreValue;
	@InjectView(R.id.LastUpdateLayout)
	private View lastUpdateLayout;
	@InjectView(R.id.LastUpdateLabelValue)
	private TextView lastUpdateLabelValue;
	@InjectView(R.id.ScoreChange)
	private TextView scoreChange;
	@InjectView(R.id.NextUpdateLabelValue)
	private TextView nextUpdateLabelValue;
	@InjectView(R.id.accountHolder)
	private TextView accountHolder;
	@InjectView(R.id.ScoreVersion)
	private TextView scoreVersion;
	@InjectView(R.id.removableTabLayout)
	private View removableTabLayout;
	@Inject
	private SessionConfig iwsManager;
	@Inject
	private FeatureSettingsRegistry2 featureProvider;

	public CreditScoreTabsActivity() {
		super(UiRegionRegistry.creditScoreRegion, new Options()
				.setAppBarVisible(true)
				.setAppbarRatio(AppbarRatio.WRAP_CONTENT));
	}

	@Override
	protected void updateVisibility() {
		inflateContent(R.layout.credit_score_activity, 0, R.layout.credit_score_activity_appbar_collapsing);

		setTitle(R.string.titleCreditScore);

		// Recolors the tab area as the app bar scrolls.
		getAppBarLayout().addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, offset) -> updateHeaderColors(layout, offset));

		CreditScoreSettings creditScoreSettings = featureProvider.getFeatureSettingsFor(InternalFeature.CREDIT_SCORE).creditScoreSettings;
		// The opt-out menu appears only when the feature has settings and they enable opting in
		// and out.
		if (creditScoreSettings != null && creditScoreSettings.isOptInOutEnabled) {
			inflateMenu(R.menu.credit_score_activity_actions);
		}

		// Only the first creation starts a request; later rebuilds use the stored score below.
		if (isFirstCreate()) {
			new CreditScoreLoader().start();
		}

		// The field stays null until the loader succeeds, so the header and pager are filled in
		// only once data exists.
		if (creditScore != null) {
			showCreditScore(creditScore);
		}
	}

	// The inverted scheme is used once the app bar is scrolled by its full range
	private void updateHeaderColors(AppBarLayout layout, int offset) {
		// For a total scroll range of 200, an offset of -200 gives the inverted scheme, while -150
		// keeps the normal one.
		boolean useInvertedColorScheme = layout.getTotalScrollRange() == Math.abs(offset);
		tabLayout.setTabTextColors(ResourceUtils.getColorStateList(useInvertedColorScheme ? R.color.credit_score_tab_inverted_text_selector : R.color.credit_score_tab_text_selector));
		tabLayout.setSelectedTabIndicatorColor(ResourceUtils.getColor(useInvertedColorScheme ? R.color.creditScoreBackgroundColor : R.color.creditScoreTabIndicatorColor));
		removableTabLayout.setBackgroundResource(useInvertedColorScheme ? R.drawable.credit_score_tab_inverted_bg : R.drawable.credit_score_tab_bg);
		tabLayout.setTabRippleColorResource(useInvertedColorScheme ? R.color.creditScoreBackgroundColor : R.color.creditScoreTabPressedBackgroundColor);
	}

	@Override
	protected boolean onMenuItemClicked(MenuItem item) {
		if (item.getItemId() == R.id.actionOptOut) {
			showOptOutDialog();
			// Returning true marks the item as handled; other items return false.
			return true;
		}
		return false;
	}

	/**
	 * Set only by showCreditScore; the fragments reach it through getActivity.
	 */
	@RecordManaged
	CreditScore creditScore;

	private void showCreditScore(CreditScore creditScore) {
		this.creditScore = creditScore;
		AndroidUtils.setVisible(creditScoreValueWrapper, true);
		creditScoreValue.setText(this.creditScore.scoreText);
		AndroidUtils.setVisible(lastUpdateLayout, StringUtils.isNotBlank(this.creditScore.lastUpdate));
		if (StringUtils.isNotBlank(this.creditScore.lastUpdate)) {
			// The period is added only when no score change follows. With a change of "+5" the
			// sentence ends without one, and the change view shows "+5" after it.
			lastUpdateLabelValue.setText(MfmApp.formatString(ResourceUtils.getText(R.string.lastUpdate) + (StringUtils.isNotBlank(this.creditScore.scoreChange) ? "" : "."), "date", this.creditScore.lastUpdate));
		}

		AndroidUtils.setVisible(scoreChange, StringUtils.isNotBlank(this.creditScore.scoreChange));
		// The text is set even when the change is blank and the view is hidden.
		scoreChange.setText(this.creditScore.scoreChange);

		AndroidUtils.setVisible(nextUpdateLabelValue, StringUtils.isNotBlank(this.creditScore.nextUpdate));
		if (StringUtils.isNotBlank(this.creditScore.nextUpdate)) {
			nextUpdateLabelValue.setText(MfmApp.getString(R.string.nextUpdate, "date", this.creditScore.nextUpdate));
		}

		AndroidUtils.setVisible(accountHolder, StringUtils.isNotBlank(this.creditScore.accountHolder));
		if (StringUtils.isNotBlank(this.creditScore.accountHolder)) {
			accountHolder.setText(MfmApp.getString(R.string.creditScoreAccountHolder, "accountHolder", this.creditScore.accountHolder));
		}

		AndroidUtils.setVisible(scoreVersion, StringUtils.isNotBlank(this.creditScore.scoreVersion));
		if (StringUtils.isNotBlank(this.creditScore.scoreVersion)) {
			scoreVersion.setText(Html.fromHtml(this.creditScore.scoreVersion));
		}

		// A new adapter is installed on each call. getCount and getPageTitle read the field every
		// time, so they follow the stored score.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page receives only its position and reads its section from this activity.
				return CreditScoreFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return CreditScoreTabsActivity.this.creditScore.displayData.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return Html.fromHtml(CreditScoreTabsActivity.this.creditScore.displayData.get(position).title);
			}
		});
		tabLayout.setupWithViewPager(viewPager);

		// The tab strip is shown only with two or more sections; a single section shows the pager
		// alone.
		AndroidUtils.setVisible(tabLayout, viewPager.getAdapter().getCount() > 1);
	}

	private static void showOptOutDialog() {
		new DialogBuilder() {
			// Declared before the initializer block, so the label already exists when the button
			// is added. onResult then compares the chosen button against it.
			final CharSequence optOutMenu = ResourceUtils.getText(R.string.creditScoreOptOutMenu);

			{
				setMessage(ResourceUtils.getText(R.string.creditScoreOptOutDialogText));
				addCancelButton();
				addButton(optOutMenu);
			}

			@Override
			protected void onResult(Object which) {
				// Only the opt-out button acts; cancel does nothing.
				if (optOutMenu.equals(which)) {
					createOptInOutTask(false)
							.setMessage(UiRegionRegistry.creditScoreOptOutRegion.title)
							.start();
				}
			}
		}.show();
	}

	/**
	 * d is the opt-in flag passed to the service. On success every activity is refreshed and the
	 * score screen is opened.
	 */
	static StatusDialogTask createOptInOutTask(final boolean d) {
		return new StatusDialogTask() {
			@Inject
			CreditScoreService service;
			@Inject
			DeepLinkNavigator navigator;

			@Override
			protected void doInBackground() {
				service.setOptInOut(d);
			}

			@Override
			protected void onSuccess() {
				BaseDrawer.refreshAllActivities();
				navigator.navigateToScreen(UiRegionRegistry.creditScoreRegion);
			}
		};
	}

	/**
	 * A static nested class, so it holds no activity instance. The result goes to whichever
	 * activity is current when the request finishes, cast to this class.
	 */
	private static class CreditScoreLoader extends StatusDialogTask {
		@Inject
		private CreditScoreService service;
		private CreditScore creditScore;

		@Override
		protected void doInBackground() throws JSONException {
			creditScore = service.loadCreditScore();
		}

		@Override
		protected void onSuccess() {
			((CreditScoreTabsActivity) ResourceUtils.getCurrentActivity()).showCreditScore(creditScore);
		}

		@Override
		protected void onFailure() {
			// If loading fails, the current activity is closed rather than left without a score.
			ResourceUtils.getCurrentActivity().finish();
		}
	}
}
