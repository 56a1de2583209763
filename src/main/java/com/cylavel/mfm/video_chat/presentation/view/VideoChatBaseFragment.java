/*
 * Shared base for the video chat list screens. It holds the injected header, empty view, refresh
 * layout, list and footer, and implements the CallListView callbacks common to them. Subclasses
 * set a ListPresenter, which this class reaches through getPresenter for refresh and paging. The
 * presenter reports loading and errors back through setLoading and the show*Error methods.
 * Middleware errors open a non-recoverable error screen, while offline, network and unexpected
 * errors share one recoverable error screen.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.mvp.view.PresentedFragment;
import com.cylavel.mfm.targeted_ads.RecyclerAdAdapter;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.error.NonRecoverableErrorActivity;
import com.cylavel.mfm.ui.error.RecoverableErrorActivity;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract.CallListView;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract.ListPresenter;
import com.cylavel.ofxclmobile.R;

import javax.annotation.Nonnull;

import roboguice.inject.InjectView;

public abstract class VideoChatBaseFragment<T> extends PresentedFragment implements CallListView<T> {
    @Inject
    protected SessionConfig apiService;

    @InjectView(R.id.header)
    protected TextView headerView;

    @InjectView(android.R.id.empty)
    protected EmptyView emptyView;

    @InjectView(R.id.refreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.videoChatList)
    protected RecyclerView recyclerView;

    @InjectView(R.id.footer)
    protected Footer footer;

    protected VideoChatBaseFragment(int layoutId, @Nonnull UiRegion region) {
        super(layoutId, region);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Mirrors the presenter's loading state on the pull-to-refresh spinner.
        refreshLayout.setRefreshing(isLoading);
    }

    // One slot of the page is taken by the top ad when it is shown
    public int getPageSize() {
        return hasTargetedAds()
                ? ViewScope.getPageSize() - 1
                : ViewScope.getPageSize()
                ;
    }

    private boolean hasTargetedAds() {
        // The list adapter may be wrapped; unwrapping it first lets the instanceof check see a
        // RecyclerAdAdapter underneath.
        RecyclerView.Adapter adapter =
                ViewListeners.unwrapRecyclerAdapter(recyclerView.getAdapter());

        return adapter instanceof RecyclerAdAdapter
                ? ((RecyclerAdAdapter) adapter).hasTopAd()
                : false;
    }

    public void refresh() {
        getPresenter().refresh();
    }

    @Override
    public void showMwError(MwErrorException error) {
        // No error screen is launched from an activity that is already finishing.
        if (getActivity().isFinishing()) {
            return;
        }

        // Uses FLAG_ACTIVITY_CLEAR_TOP and launchForResultAndFinishTo; the title is the error's
        // message, and the subtitle and origin region come from string resources.
        ActivityLauncher.create()
                .withNamedExtra(MfmActivity.REGION_EXTRA_KEY, UiRegionRegistry.nonRecoverableErrorRegion)
                .withNamedExtra(StatusActivity.EXTRA_TITLE, MfmApp.getErrorMessage(error))
                .withNamedExtra(StatusActivity.EXTRA_SUBTITLE, getString(R.string.videoChatTitle))
                .withNamedExtra(StatusActivity.EXTRA_ORIGIN_REGION, getString(R.string.videoChatTitleStatusAccessibility))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .launchForResultAndFinishTo(NonRecoverableErrorActivity.class);
    }

    @Override
    public void showOfflineError(Throwable throwable, Object o) {
        // The extra argument is ignored here and in the two methods below; all three end in
        // showRecoverableError.
        showRecoverableError(throwable);
    }

    @Override
    public void showNetworkError(Throwable throwable, Object o) {
        showRecoverableError(throwable);
    }

    @Override
    public void showUnexpectedError(Throwable throwable, Object o) {
        showRecoverableError(throwable);
    }

    private void showRecoverableError(Throwable error) {
        if (getActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent()
                .setClass(AppContextHolder.context, RecoverableErrorActivity.class);

        AndroidUtils.putExtra2(
                intent,
                MfmActivity.REGION_EXTRA_KEY,
                UiRegionRegistry.recoverableErrorRegion
        );

        // The title comes from the error, with videoChatDefaultErrorMessage handed over as the
        // default text.
        AndroidUtils.putExtra2(
                intent,
                StatusActivity.EXTRA_TITLE,
                MfmApp.getErrorMessage(error, ResourceUtils.getString(R.string.videoChatDefaultErrorMessage))
        );

        AndroidUtils.putExtra2(
                intent,
                StatusActivity.EXTRA_SUBTITLE,
                getString(R.string.videoChatTitle)
        );

        // Shares REQUEST_CODE_CALL with the call screen, so the host activity sees this result
        // under the same code.
        getActivity().startActivityForResult(intent, REQUEST_CODE_CALL);
    }

    public void loadNextPage() {
        // Paging goes through the presenter's reload(), not through a separate next-page call.
        getPresenter().reload();
    }

    /**
     * 0x300 (768) is the one request code these screens use for the call screen, the permission
     * flow and the recoverable error screen.
     */
    static final int REQUEST_CODE_CALL = 0x300;

    private ListPresenter getPresenter() {
        // Unchecked cast: a subclass must have passed a ListPresenter to setPresenter before
        // refresh or loadNextPage is called, or the call fails.
        return (ListPresenter) this.presenter;
    }
}
