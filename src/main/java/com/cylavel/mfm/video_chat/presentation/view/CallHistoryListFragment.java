/*
 * Shows the user's call history as a refreshable list built on VideoChatBaseFragment, with a
 * CallHistoryContract presenter driving it. onViewReady wires the adapter, item taps, the
 * presenter and pull-to-refresh. The presenter then calls back into showItems, showRatingSettings
 * and showItem. A tapped entry opens VideoChatCallActivity carrying that CallHistory, started from
 * the host activity under REQUEST_CODE_CALL.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ParcelableWrapper;
import com.cylavel.common.lang.CollectionUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract.CallHistoryContract;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.annotation.Nonnull;

public class CallHistoryListFragment extends VideoChatBaseFragment<CallHistory> {

    /**
     * Created in onViewReady; showItems and showRatingSettings assume it already exists when the
     * presenter calls them.
     */
    private com.cylavel.mfm.video_chat.presentation.view.adapter.CallHistoryAdapter adapter;

    @Inject
    CallHistoryContract historyPresenter;

    public CallHistoryListFragment() {
        super(
                R.layout.video_chat_generic_list_fragment,
                UiRegionRegistry.videoChatHistoryRegion
        );
    }

    @Override
    protected void onViewReady(View view) {
        adapter = new com.cylavel.mfm.video_chat.presentation.view.adapter.CallHistoryAdapter(getActivity());

        // No EmptyView is handed over here; showItems toggles emptyView itself.
        ViewListeners.setAdapter(recyclerView, (RecyclerView.Adapter) adapter, (EmptyView) null);
        ViewListeners.setOnItemClickListener(recyclerView, this::onItemClicked);

        setPresenter(historyPresenter);

        ViewListeners.setOnRefreshListener(refreshLayout, this::onRefreshRequested);

        // Called last, after the adapter, both listeners and the presenter are all set.
        super.onViewReady(view);
    }

    @Override
    public void showItems(@Nonnull List<CallHistory> callHistories) {
        adapter.setCallHistory(callHistories);

        // A null or empty list hides the RecyclerView and shows emptyView; any entry flips both
        // back.
        boolean empty = CollectionUtils.isNullOrEmpty(callHistories);

        AndroidUtils.setVisible(recyclerView, !empty);
        AndroidUtils.setVisible(emptyView, empty);
    }

    @Override
    public void showRatingSettings(SettingsResponseApiModel.RatingSettings ratingsSettings) {
        adapter.setRatingSettings(ratingsSettings);
    }

    @Override
    public void showItem(@Nonnull CallHistory callHistory) {
        final Intent intent = new Intent()
                .setClass(AppContextHolder.context, VideoChatCallActivity.class);

        // The history travels as an intent extra wrapped in ParcelableWrapper.
        AndroidUtils.putExtra2(
                intent,
                VideoChatCallActivity.SELECTED_SPECIFIC_SPECIALIST_EXTRA,
                new ParcelableWrapper(callHistory)
        );

        // Started from the host activity, so the result arrives in the activity's onActivityResult
        // rather than this fragment's.
        getActivity().startActivityForResult(intent, REQUEST_CODE_CALL);
    }

    /**
     * Worked example: a ViewScope page size of 10 with a top ad gives 9; without an ad it stays
     * 10.
     */
    private void onItemClicked() {
        // Passes the tapped position (ViewScope's value during the click), less the top ad's slot
        // while one is shown.
        historyPresenter.selectItem(getPageSize());
    }

    private void onRefreshRequested() {
        // Pull-to-refresh goes to loadMessages rather than to the base class's refresh().
        historyPresenter.loadMessages();
    }
}
