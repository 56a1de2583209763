/*
 * Lists the member's claims in pages and groups them under date headers. updateVisibility resets
 * the shared ClaimsPagingState, sizes a page to the screen, starts the first load and wires three
 * listeners: scrolling to the end loads the next page, tapping a claim opens ViewClaimActivity,
 * and pulling down sets the refresh flag and loads again. onRefreshData rebuilds the whole adapter
 * each time. It appends the newest page (pageClaims) to the accumulated claims, clears pageClaims,
 * and inserts a header item before the first claim of each formatted date. While a load is pending
 * and there is nothing yet to show, the list stays visible so the spinner shows instead of the
 * empty view.
 */
package com.cylavel.mfm.claims_center;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.draft_wizard.SelectClaimReasonActivity;
import com.cylavel.mfm.claims_center.json.Claim;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Claims center screen: lists the member's claims grouped by submission date.
 */
public class ClaimsCenterActivity extends MfmActivity {
    public ClaimsCenterActivity() {
        super(UiRegionRegistry.claimsCenterRegion, new Options().setAppBarVisible(true));
    }

    @Inject
    private ClaimsPagingState claimsState;
    @Inject
    private ClaimsPageLoader claimsLoader;
    @Inject
    private MemberMenu menuController;

    @InjectView(R.id.recyclerView)
    private RecyclerView claimsList;
    @InjectView(R.id.emptyRoot)
    private View emptyRoot;
    @InjectView(android.R.id.empty)
    private EmptyView emptyView;
    @InjectView(R.id.claimsRefresh)
    private SwipeRefreshLayout refreshLayout;

    private ClaimsCenterAdapter claimsAdapter;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.claims_center_activity);
        setTitle(R.string.claimsCenterCenterTitle);
        // Reset comes before setting pageSize and loading, so each time this screen is set up it
        // starts from an empty first page.
        claimsState.reset();
        // A page is never smaller than 10; for example, a 1920 px screen with 300 px cards gives
        // 1920/300+1 = 7, raised to 10, while 150 px cards give 12+1 = 13.
        claimsState.pageSize = Math.max(countCardsPerScreen(), 10);
        claimsLoader.getOrLoad();
        final LinearLayoutManager layoutManager = new AccessibilityAwareLayoutManager(this, claimsList);
        claimsList.setLayoutManager(layoutManager);
        ViewListeners.setAdapter(claimsList, new ClaimsCenterAdapter(this), emptyView);

        addRecyclerBottomSpace(claimsList);

        claimsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Once the last page has arrived, scrolling never triggers a load.
                if (claimsState.endReached)
                    return;
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // Index of the last adapter row, header rows included; the adapter may be wrapped,
                // so it is unwrapped to reach the ClaimsCenterAdapter.
                int itemCount = ((ClaimsCenterAdapter) ViewListeners.unwrapAllRecyclerAdapters(recyclerView.getAdapter())).getItemCount() - 1;

                // The next page is requested only when the last row is fully visible and no
                // request is pending; the check is repeated inside the runnable because it runs
                // later, when attached, by which time another load may have started.
                if (lastVisibleItemPosition == itemCount && !claimsLoader.hasPending()) {
                    getState().runWhenAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (!claimsLoader.hasPending())
                                claimsLoader.getOrLoad();
                        }
                    });
                }
            }
        });

        ViewListeners.setOnItemClickListener(claimsList, new Runnable() {
            @Override
            public void run() {
                Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE).put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                        .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                        .put(AnalyticsMetaField.RESULT_KEY, "CLAIM_DETAILS"));
                ClaimsCenterAdapter adapter = (ClaimsCenterAdapter) ViewListeners.unwrapAllRecyclerAdapters(claimsList.getAdapter());
                // A negative position means no clicked row was recorded, so nothing opens.
                int position = ViewScope.getClickedPosition();
                if (position >= 0) {
                    Claim claim = (Claim) ((SectionAdapter.SectionItem) adapter.getItem(position)).getData();
                    // The Claim goes as the default extra; ViewClaimActivity reads it back with
                    // getDefaultExtra.
                    ActivityLauncher.create().withExtra(claim).launchForDefaultResultTo(ViewClaimActivity.class);
                }
            }
        });

        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                // Flags the next load as a refresh before starting it.
                claimsState.refresh = true;
                claimsLoader.getOrLoad();
            }
        });

        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
    }

    @Override
    protected void onRefreshData() {
        // Items are cleared first because the whole list is rebuilt from claimsState on every
        // refresh; otherwise rows would repeat.
        ClaimsCenterAdapter adapter = (ClaimsCenterAdapter) ViewListeners.unwrapAllRecyclerAdapters(claimsList.getAdapter());
        adapter.clearItems();

        // The pull-to-refresh spinner mirrors whether a request is still in flight.
        refreshLayout.setRefreshing(claimsLoader.hasPending());

        boolean empty = CollectionUtils2.isNullOrEmpty(claimsState.claims) && CollectionUtils2.isNullOrEmpty(claimsState.pageClaims);
        // With no claims yet and a load in flight, the empty view stays hidden and the list stays
        // shown, and the method returns before the error check.
        if (empty && claimsLoader.hasPending()) {
            AndroidUtils.setVisible(emptyRoot, false);
            AndroidUtils.setVisible(claimsList, true);
            return;
        } else {
            AndroidUtils.setVisible(emptyRoot, empty);
            AndroidUtils.setVisible(claimsList, !empty);

            if (!empty) {
                if (CollectionUtils2.isNotEmpty(claimsState.pageClaims)) {
                    // The latest page joins the accumulated list here, and pageClaims is cleared
                    // below so the same page is not appended again on the next refresh.
                    claimsState.claims.addAll(claimsState.pageClaims);
                }
                Collection<SectionAdapter.SectionItem> items = new ArrayList<>();
                Collection<String> seenDates = new HashSet<>();
                // A date's header is added only at its first claim, so grouping follows list
                // order: claims dated A, A, B give header A, claim, claim, header B, claim.
                for (final Claim claim : claimsState.claims) {
                    final String dateKey = DateFormats.longDateFormat.format(claim.submittedDateTime);
                    if (!seenDates.contains(dateKey)) {
                        seenDates.add(dateKey);
                        items.add(new SectionAdapter.SectionItem() {
                            @Override
                            public SectionAdapter.ItemViewType getItemType() {
                                return SectionAdapter.ItemViewType.HEADER_ITEM;
                            }

                            @Override
                            public Object getData() {
                                return dateKey;
                            }
                        });
                    }
                    items.add(new SectionAdapter.SectionItem() {
                        @Override
                        public SectionAdapter.ItemViewType getItemType() {
                            return SectionAdapter.ItemViewType.LIST_ITEM;
                        }

                        @Override
                        public Object getData() {
                            return claim;
                        }
                    });
                }
                adapter.addItems(items);

                // Clearing marks this page as merged.
                claimsState.pageClaims = null;
            } else {
                // With nothing to show, the cleared adapter still has to be told so it redraws
                // empty.
                adapter.notifyDataSetChanged();
            }
        }

        // Reached in both the empty and non-empty branches, but not after the early return for a
        // pending first load.
        showRequestError(claimsLoader, R.string.claimsCenterOperationError);
    }

    @Override
    protected void navigateBack() {
        // Back goes to the menu's activity class and finishes this screen.
        ActivityLauncher.create().withTransition().launchForResultAndFinishTo(menuController.activityClass);
    }

    @Override
    protected boolean handleDeepLink(UiRegion region, Intent intent) {
        // Only the draft-cause region opens reason selection; the method returns true for every
        // region.
        if (region == UiRegionRegistry.claimDraftCauseForClaimRegion)
            ActivityLauncher.start(SelectClaimReasonActivity.class);
        return true;
    }

    // Number of claim cards that fit on the screen, plus one
    private static int countCardsPerScreen() {
        // Inflates one list card with no parent and measures it; integer division drops the part
        // of a card that does not fit, and one is added to cover it.
        DisplayMetrics displayMetrics = AppContextHolder.context.getResources().getDisplayMetrics();
        View cell = ViewListeners.inflateStyledView(R.layout.claims_center_list_item_card, null);
        AndroidUtils.measureView(cell);
        return displayMetrics.heightPixels / cell.getMeasuredHeight() + 1;
    }
}
