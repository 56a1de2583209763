/*
 * Sets up two tabs over a ViewPager, starts the account and history loads once, and on a deep link
 * selects the tab for the linked region. Tab positions are fixed: 0 is the new withdrawal and 1
 * the history. The adapter, the titles and handleDeepLink all rely on that order.
 */
package com.cylavel.mfm.cardless;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Host for the cardless withdrawal tabs, new withdrawal and history; loads the withdrawal accounts
 * and the history on first create.
 */
public class CardlessWithdrawalTabsActivity extends MfmActivity
{
	@Inject
	private CardlessAccountsModel accountsModel;

	@Inject
	private CardlessHistoryModel historyModel;

	@InjectView(R.id.viewPager)
	private ViewPager viewPager;

	@InjectView(R.id.removableTabLayout)
	private TabLayout tabLayout;

	public CardlessWithdrawalTabsActivity()
	{
		super(UiRegionRegistry.cardlessTabsRegion, new Options().setAppBarVisible(true));
	}

	@Override
	protected void updateVisibility()
	{
		setContentView(R.layout.cardless_withdrawal_activity);
		setTitle(R.string.titleCardlessWithdrawal);

		viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);

		// Loads only on first create, so recreating the screen does not fetch again.
		if (isFirstCreate())
		{
			accountsModel.getOrLoad();
			historyModel.getOrLoad();
		}
	}

	@Override
	protected void onRefreshData()
	{
		// Only an accounts load error is shown here; history errors are not reported by this
		// method.
		showRequestError(accountsModel, R.string.cardlessAccountsLoadError);
	}

	@Override
	protected boolean handleDeepLink(UiRegion region, Intent data)
	{
		// Other regions leave the current tab as it is, and true is returned for every region.
		if (region == UiRegionRegistry.cardlessHistoryRegion)
			viewPager.setCurrentItem(1);
		else if (region == UiRegionRegistry.cardlessWithdrawalRegion)
			viewPager.setCurrentItem(0);
		return true;
	}

	private static class TabsAdapter extends ManagedFragmentPagerAdapter
	{
		TabsAdapter(FragmentManager fm)
		{
			// The count of 2 must match the cases in getItem and getPageTitle, which throw for any
			// other position.
			super(fm, 2);
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					return new CardlessWithdrawalFragment();
				case 1:
					return new CardlessHistoryFragment();
				default:
					throw new IllegalStateException("Unexpected tab position " + position);
			}
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				case 0:
					return ResourceUtils.getText(R.string.cardlessWithdrawalTitle);
				case 1:
					return ResourceUtils.getText(R.string.cardlessHistoryTitle);
				default:
					throw new IllegalStateException("Unexpected tab position " + position);
			}
		}
	}
}
