/*
 * Shows the loan-transfer history as a list with pull-to-refresh, grouped by day. onViewReady sets
 * up the recycler, its adapter, the empty view and the refresh listener; a swipe asks
 * service.historyLoader to load. Each onPrepareModel rebuilds the adapter from the service's
 * shared history list. It also keeps the refresh spinner in step with the loader's pending state.
 * The empty view is shown only once loading has finished with no items.
 */
package com.cylavel.mfm.loan_transfer;

import com.cylavel.mfm.UiRegionRegistry;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.loan_transfer.json.HistoryItem;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class HistoryFragment extends MfmFragment {
	/**
	 * Labels looked up by getStatusText; the COMPLETED label is a template whose "date"
	 * placeholder is filled with the completion date.
	 */
	private static final Map<HistoryItem.Status, CharSequence> statusLabels = ImmutableMap.of(
		HistoryItem.Status.PENDING, ResourceUtils.getText(R.string.loanTransferStatusPending),
		HistoryItem.Status.COMPLETED, ResourceUtils.getText(R.string.loanTransferStatusCompleted),
		HistoryItem.Status.REJECTED, ResourceUtils.getText(R.string.loanTransferStatusRejected),
		HistoryItem.Status.MANUAL_PENDING, ResourceUtils.getText(R.string.loanTransferStatusManualPending)
	);

	@InjectView(R.id.swipeRefreshLayout) private SwipeRefreshLayout swipeRefreshLayout;
	@InjectView(android.R.id.list) private RecyclerView recyclerView;
	@InjectView(android.R.id.empty) private EmptyView emptyView;

	@Inject private LoanTransferService service;

	public HistoryFragment() {
		super(R.layout.lt_history_fragment, UiRegionRegistry.loanTransferHistoryRegion);
	}

	@Override protected void onViewReady(View view) {
		// The host must be a LoanTransferTabsActivity, or this cast throws ClassCastException.
		final LoanTransferTabsActivity a = (LoanTransferTabsActivity)getActivity();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		ViewListeners.setAdapter(recyclerView, new HistoryAdapter(a), emptyView);
		a.addRecyclerBottomSpace(recyclerView);
		ViewListeners.setOnRefreshListener(swipeRefreshLayout, this::reloadHistory);
		swipeRefreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
	}

	private void reloadHistory() {
		service.historyLoader.getOrLoad();
	}

	@Override protected void onPrepareModel() {
		swipeRefreshLayout.setRefreshing(service.historyLoader.hasPending());
		// The adapter installed with the empty view is unwrapped back to the HistoryAdapter set in
		// onViewReady.
		final HistoryAdapter adapter = (HistoryAdapter)ViewListeners.unwrapAllRecyclerAdapters(recyclerView.getAdapter());
		// Clearing first keeps repeated prepares from stacking duplicate rows on top of the
		// reloaded history.
		adapter.clearItems();
		adapter.setHistory(service.history);
		// Requiring isFinished keeps the empty view hidden while the first load is still running.
		MfmUtils.setEmptyState(recyclerView, emptyView, adapter.isItemsEmpty() && service.historyLoader.isFinished());
	}

	private static class HistoryAdapter extends TransactionListAdapter<HistoryItem> {
		HistoryAdapter(Context context) {
			super(context);
		}

		protected String formatSubmittedDate(HistoryItem item) {
			return DateFormats.longDateFormat.format(item.submittedDate);
		}

		protected TransactionRow buildRow(final HistoryItem item) {
			return new TransactionRow() {
				@Override public Object getViewType() {
					return item;
				}

				@Override public CharSequence getTitle() {
					// A null or blank institution name falls back to the manual-review label.
					return StringUtils.defaultIfBlank(item.fiName, ResourceUtils.getText(R.string.loanTransferManualReviewFiName));
				}

				@Override public CharSequence getStatusText() {
					switch (item.status) {
						case COMPLETED:
							return MfmApp.formatString(
								statusLabels.get(item.status),
								"date", DateFormats.longDateFormat.format(item.completedDate)
							);
						default:
							return statusLabels.get(item.status);
					}
				}

				@Override public CharSequence getAmount() {
					return MfmUtils.toCurrencyString(item.amount);
				}

				@Override public TransactionStatus getStatus() {
					// COMPLETED maps to SUCCESS, and PENDING or MANUAL_PENDING map to PENDING.
					// Every other status, such as REJECTED, is shown as FAILED.
					switch (item.status) {
						case COMPLETED:
							return TransactionStatus.SUCCESS;
						case PENDING:
						case MANUAL_PENDING:
							return TransactionStatus.PENDING;
						default:
							return TransactionStatus.FAILED;
					}
				}
			};
		}

		@Override protected TransactionRow toRow(HistoryItem obj) {
			return buildRow(obj);
		}

		/**
		 * Items whose submitted dates format to the same long-date text share one group, so two
		 * transfers on the same day fall under one header.
		 */
		@Override protected String groupKey(HistoryItem obj) {
			return formatSubmittedDate(obj);
		}

		private static int compareBySubmittedDesc(HistoryItem a, HistoryItem b) {
			// The arguments are swapped to sort newest first; a submittedDate of 3 March sorts
			// ahead of 1 March.
			return b.submittedDate.compareTo(a.submittedDate);
		}

		public void setHistory(Collection<HistoryItem> history) {
			populateGroupedItems(history, HistoryAdapter::compareBySubmittedDesc);
		}
	}
}
