/*
 * Shows the pages listed in session.stashInvest.demo.pageUrls as a swipeable set of web pages,
 * with a pager indicator tied to the pager. The main button opens StashGetStartedActivity through
 * ActivityLauncher.startAndFinish. The skip link runs AndroidUtils.finishRunnable. Building the
 * screen also marks the demo as shown for the last logged user and then refreshes startupHelper.
 */
package com.cylavel.mfm.stash_invest;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.PagerIndicator;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.web.WebPageFragment;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class StashDemoActivity extends MfmActivity {
    @Inject
    private SessionConfig session;
    @Inject
    private InstitutionSettings userPreferences;
    @Inject
    private EltenixManager startupHelper;

    @InjectView(R.id.pager)
    private ViewPager pager;
    @InjectView(R.id.pagerIndicator)
    private PagerIndicator pagerIndicator;
    @InjectView(R.id.stashInvestButton)
    private Button stashInvestButton;
    @InjectView(R.id.skipLink)
    private TextView skipLink;

    public StashDemoActivity() {
        super(UiRegionRegistry.stashDemoRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.stash_demo_activity);
        setTitle(R.string.stashInvestTitle);

        // The page count is read once here from pageUrls.size(), while getItem reads the list
        // again for each position, so the list must not shrink below that count. Each page is a
        // WebPageFragment for its url, paired with the result of BranchLocator.findAccountByLabel
        // for that url.
        pager.setAdapter(new ManagedFragmentPagerAdapter(getSupportFragmentManager(), session.stashInvest.demo.pageUrls.size()) {
            @Override
            public Fragment getItem(int position) {
                String url = session.stashInvest.demo.pageUrls.get(position);
                return WebPageFragment.newInstance(
                    url,
                    BranchLocator.findAccountByLabel(session, url),
                    false,
                    null,
                    null);
            }
        });
        pagerIndicator.setupWithViewPager(pager);

        ViewListeners.setOnClickListener(stashInvestButton, StashDemoActivity::openGetStarted);
        ViewListeners.setOnClickListener(skipLink, AndroidUtils.finishRunnable);

        // The flag is set before startupHelper.refresh(), so that refresh runs with the demo
        // already marked shown.
        userPreferences.getLastLoggedUser().stashInvestDemoShown = true;
        startupHelper.refresh();
    }

    private static void openGetStarted() {
        ActivityLauncher.startAndFinish(StashGetStartedActivity.class);
    }
}
