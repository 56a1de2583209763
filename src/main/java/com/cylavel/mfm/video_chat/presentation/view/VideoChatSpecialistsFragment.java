/*
 * Lists video chat specialists in a pull-to-refresh, paged list and opens a call screen for the
 * chosen one. onViewReady connects the list, paging, refresh and item clicks to the injected
 * presenter; the presenter's results come back through showItems and showItem. Rating settings are
 * not used on this screen.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ParcelableWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.annotation.Nonnull;

public class VideoChatSpecialistsFragment extends VideoChatBaseFragment<SpecialistSkill> {
    /**
     * Created in onViewReady; showItems relies on it, so it must not run before the view is ready.
     */
    private com.cylavel.mfm.video_chat.presentation.view.adapter.SpecialistAdapter adapter;

    public VideoChatSpecialistsFragment() {
        super(R.layout.video_chat_generic_list_fragment, UiRegionRegistry.videoChatAltRegion);
    }

    @Override
    protected void onViewReady(View view) {
        adapter = new com.cylavel.mfm.video_chat.presentation.view.adapter.SpecialistAdapter(getActivity());
        // No empty-state view is given, so an empty list just shows nothing.
        ViewListeners.setAdapter(recyclerView, adapter, (EmptyView) null);
        ViewListeners.setOnLoadMoreListener(recyclerView, this::loadNextPage);
        // Passes the adapter position of the tapped row to the presenter.
        ViewListeners.setOnItemClickListener(recyclerView, () -> presenter.selectItem(com.cylavel.common.android.ViewScope.getClickedPosition()));
        // The base fragment is given the presenter before its own onViewReady runs at the end of
        // this method.
        super.setPresenter(presenter);
        ViewListeners.setOnRefreshListener(refreshLayout, this::refresh);
        MfmUtils.setFooterText(this.footer, this.apiService.regionAw.videoChat.footerTitle, this.apiService.regionAw.videoChat.footerText);
        super.onViewReady(view);
    }

    /**
     * Injected field; the listeners read it through this at event time, not when they are
     * registered.
     */
    @Inject
    com.cylavel.mfm.video_chat.presentation.contract.CallListContract.SpecialistContract presenter;

    public void loadNextPage() {
        presenter.reload();
    }

    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void showItems(@Nonnull List<SpecialistSkill> items) {
        // The header text is set each time a page of items arrives.
        AndroidUtils.setTextOrHide(headerView, ResourceUtils.getString(R.string.videoChatHeader));
        adapter.setSpecialists(items);
    }

    @Override
    public void showItem(@Nonnull SpecialistSkill specialist) {
        final Intent intent = new Intent();
        intent.setClass(AppContextHolder.context, VideoChatCallActivity.class);
        // The specialist goes into the intent wrapped in a ParcelableWrapper under the activity's
        // selected-specialist key.
        AndroidUtils.putExtra2(intent, VideoChatCallActivity.SELECTED_SPECIALIST_EXTRA, new ParcelableWrapper(specialist));
        // Started from the activity, so the result goes to the activity's onActivityResult, not
        // this fragment's.
        getActivity().startActivityForResult(intent, 768);
    }

    @Override
    public void showRatingSettings(SettingsResponseApiModel.RatingSettings ratingSettings) { }
}
