/*
 * Lists past deposits with pull-to-refresh. onViewReady installs an RdcHistoryAdapter and the
 * refresh and click listeners. onPrepareModel then rebuilds the adapter from rdcService.history on
 * every pass and mirrors the history loader's pending state in the refresh spinner. It also
 * decides the empty state and toasts any new load error. Swiping reloads the history, and tapping
 * a row opens RdcHistoryViewActivity for its item.
 */
package com.cylavel.mfm.rdc;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class RdcHistoryFragment extends EmptyStateScreen {

	public RdcHistoryFragment() {
		super(R.layout.rdc_history_fragment, UiRegionRegistry.rdcHistoryRegion,
				R.string.rdcHistoryErrorLoadingDeposits);
	}

	@Inject private RdcService rdcService;
	@InjectView(R.id.rdcListRefresh) private SwipeRefreshLayout refreshLayout;
	@InjectView(R.id.FormRdcListView) private RecyclerView historyList;
	/**
	 * Static, so the last toasted error is remembered across fragment instances and the same error
	 * is toasted only once.
	 */
	private static Throwable lastError;

	@Override
	protected void onViewReady(View view) {
		historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
		RdcHistoryAdapter adapter = new RdcHistoryAdapter(getActivity());
		ViewListeners.setAdapter(historyList, adapter, emptyView);
		ViewListeners.setOnRefreshListener(refreshLayout, this::refreshDeposits);
		refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
		ViewListeners.setOnItemClickListener(historyList, this::openSelectedItem);
	}

	private void refreshDeposits() {
		rdcService.historyLoader.reload();
	}

	private void openSelectedItem() {
		// Rows without data are skipped. For data rows the view type is the RdcHistoryItem
		// supplied by RdcHistoryAdapter.
		SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) ((ItemSource) historyList.getAdapter()).getItem(ViewScope.getClickedPosition());
		if (item != null && item.getData() != null) {
			ActivityLauncher.startWithExtra(RdcHistoryViewActivity.class, ((TransactionListAdapter.TransactionRow) item.getData()).getViewType());
		}
	}

	@Override
	protected void onPrepareModel() {
		rdcService.historyLoader.loadIfNeeded();
		refreshLayout.setRefreshing(rdcService.historyLoader.hasPending());
		// The adapter is unwrapped from whatever ViewListeners.setAdapter installed before the
		// cast, which needs onViewReady to have run.
		RdcHistoryAdapter adapter =
				(RdcHistoryAdapter) ViewListeners.unwrapAllRecyclerAdapters(historyList.getAdapter());
		adapter.clearItems();
		adapter.setItems(rdcService.history);

		// The empty state appears only after the loader has run and finished with no items, so a
		// first load still in progress does not show it.
		MfmUtils.setEmptyState(historyList, emptyView, adapter.isItemsEmpty()
				&& !rdcService.historyLoader.hasPending()
				&& rdcService.historyLoader.wasExecuted());
		if (isVisible() && rdcService.historyLoader.getLastError() != null &&
				rdcService.historyLoader.getLastError() != lastError) {
			AndroidUtils.showToast((CharSequence) rdcService.historyLoader.getLastError().getMessage());
			lastError = rdcService.historyLoader.getLastError();
		}
		super.onPrepareModel();
	}

	@Override
	protected boolean isRetryable() {
		return rdcService.historyLoader.getLastError() != null;
	}
}
