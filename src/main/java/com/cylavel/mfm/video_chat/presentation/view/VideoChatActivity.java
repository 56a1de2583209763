/*
 * Hosts the video-chat tabs in a ViewPager linked to a TabLayout. There is always a specialists
 * page, and there is a call-history page when call history is enabled in the video-chat feature
 * settings. A deep link opens VideoChatCallActivity when this activity's intent has a sessionId
 * extra, or when the call state is anything other than NOT_CONNECTED. When that call activity
 * returns under request code 768, every existing page fragment is refreshed. The visible flag,
 * annotated @RecordManaged, drives toolbar visibility, app-bar colours and tab visibility through
 * setVideoEnabled.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class VideoChatActivity extends MfmActivity {

    @Inject
    FeatureSettingsRegistry2 featureProvider;

    @InjectView(R.id.collapsingToolbarLayout)
    private com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar;

    @InjectView(R.id.removableTabLayout)
    public TabLayout tabLayout;

    @InjectView(R.id.viewPager)
    public ViewPager viewPager;

    @RecordManaged
    private boolean visible = true;

    @Inject
    private VideoChatCallStateProvider callStateProvider;

    private TabsAdapter tabsAdapter;

    /**
     * Lets a caller choose the UI region; the public constructor uses videoChatRegion.
     */
    VideoChatActivity(final UiRegion activityRegion) {
        super(activityRegion, new Options().setAppBarVisible(true));
    }

    public VideoChatActivity() {
        this(UiRegionRegistry.videoChatRegion);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

        // With a sessionId and no connected call, the same intent is redirected to
        // VideoChatCallActivity and this activity finishes. finish does not return early, so the
        // layout setup below still runs.
        if (getIntent() != null && getIntent().hasExtra("sessionId")) {
            if (callStateProvider.getState() == VideoChatCallStateProvider.VideoChatCallState.NOT_CONNECTED) {
                Intent intent = getIntent();
                intent.setClass(AppContextHolder.context, VideoChatCallActivity.class);
                startActivity(intent);
                finish();
            }
        }

        setContentView(R.layout.video_chat_activity);
        // Applies the visible flag, which starts as true.
        setVideoEnabled(visible);

        setTitle(R.string.videoChatTitle);

        tabLayout.setupWithViewPager(viewPager);
        // The page count is 2 with call history enabled and 1 otherwise, so with history off only
        // the specialists page exists.
        tabsAdapter = new TabsAdapter(getSupportFragmentManager(),
                featureProvider.getFeatureSettingsFor(InternalFeature.VIDEO_CHAT).videoChatSettings.isCallsHistoryEnabled ? 2 : 1);

        viewPager.setAdapter(tabsAdapter);
    }

    private void launchCall(final UiRegion region, Intent incomingIntent) {
        // sessionId is read from this activity's own intent, not from incomingIntent;
        // incomingIntent is only reused as the payload.
        boolean isSessionId = getIntent() != null && getIntent().hasExtra("sessionId");
        if (callStateProvider.getState() != VideoChatCallStateProvider.VideoChatCallState.NOT_CONNECTED || isSessionId) {

            Intent intent;
            if (isSessionId) {
                // With a sessionId, the deep-link intent (or an empty one if there is none) is
                // retargeted, so its extras travel on to the call screen.
                intent = (incomingIntent != null) ? incomingIntent : new Intent();
                intent.setClass(VideoChatActivity.this, VideoChatCallActivity.class);
            } else {
                intent = new Intent(VideoChatActivity.this, VideoChatCallActivity.class);
            }

            // 768 is the request code that onActivityResultCustom matches.
            startActivityForResult(intent, 768);

            if (isSessionId) {
                // After a sessionId hand-off this screen closes; otherwise it stays below the call
                // screen and receives its result.
                finish();
            }
        }
    }

    @Override
    public void onActivityResultCustom(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 768) {
            // After a call, each existing page refreshes, picking up new history and taking a new pick.
            for (int i = 0; i < tabsAdapter.getCount(); ++i) {
                final VideoChatBaseFragment fragment = (VideoChatBaseFragment) MfmUtils.getPageFragment(viewPager, i);
                // Skips pages for which no fragment is returned.
                if (fragment != null) {
                    fragment.refresh();
                }
            }
        }
    }

    /**
     * Shows or hides the toolbar and the tabs and switches the app bar colours accordingly
     *
     * @param enabled true or false
     */
    public void setVideoEnabled(boolean enabled) {
        toolbar.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        appBarLayout.setBackgroundColor(enabled ? ResourceUtils.getColor(R.color.appbarBackground) : Color.WHITE);
        collapsingToolbar.setContentScrimColor(enabled ? ResourceUtils.getColor(R.color.appbarBackground) : Color.WHITE);
        // Tabs appear only when the screen is enabled and call history is on; with a single page
        // there is nothing to switch between.
        AndroidUtils.setVisible(tabLayout, enabled && featureProvider.getFeatureSettingsFor(InternalFeature.VIDEO_CHAT).videoChatSettings.isCallsHistoryEnabled);

        // Stored so that onRestoreState applies the same state again.
        this.visible = enabled;
    }

    @Override
    protected boolean handleDeepLink(UiRegion region, Intent intent) {
        launchCall(region, intent);

        // videoChatHistoryRegion selects the history page at index 1, and any other region selects
        // specialists. With history disabled, ViewPager clamps index 1 to the only page.
        viewPager.setCurrentItem(region == UiRegionRegistry.videoChatHistoryRegion ? 1 : 0);

        // Returns true whether or not a call was launched, so every region counts as handled.
        return true;
    }

    @Override
    protected void navigateBack() {
        // With back-stack entries, back refreshes the selected tab's fragment and stays on this
        // screen; only an empty back stack reaches the default navigation.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            updateSecureFlag().refresh();
        } else {
            super.navigateBack();
        }
    }

    public VideoChatBaseFragment updateSecureFlag() {
        // Relies on the pager's adapter being the TabsAdapter set in onRestoreState.
        VideoChatBaseFragment fragmentAt = (VideoChatBaseFragment) ((TabsAdapter) viewPager.getAdapter()).getFragmentAt(tabLayout.getSelectedTabPosition());
        return fragmentAt;
    }

    /**
     * Extends the base adapter so that destroyed page fragments are also removed from the fragment
     * manager. destroyItem queues the removals in one transaction, and finishUpdate commits it and
     * runs it at once.
     */
    private static class TabsAdapter extends ManagedFragmentPagerAdapter {

        private final FragmentManager fragmentManager;
        private FragmentTransaction currentTransaction;

        TabsAdapter(FragmentManager fm, int countPages) {
            super(fm, countPages);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new VideoChatSpecialistsFragment();
                case 1:
                    return new CallHistoryListFragment();
                default:
                    // The adapter is built with at most 2 pages, so only positions 0 and 1 are
                    // expected.
                    throw new IllegalStateException("Unexpected tab position " + position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ResourceUtils.getString(R.string.videoChatTabSpecialistsTitle);
                case 1:
                    return ResourceUtils.getString(R.string.videoChatTabCallHistoryTitle);
                default:
                    throw new IllegalStateException("Unexpected tab position " + position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            if (currentTransaction == null) {
                // Several pages destroyed in one update share one transaction, begun lazily.
                currentTransaction = fragmentManager.beginTransaction();
            }

            currentTransaction.remove((Fragment) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

            if (currentTransaction != null) {
                // Committing while allowing state loss lets removals go through even after state
                // is saved; clearing the field lets the next update begin a new transaction, and
                // executePendingTransactions applies the removals before finishUpdate returns.
                currentTransaction.commitAllowingStateLoss();
                currentTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        }
    }
}
