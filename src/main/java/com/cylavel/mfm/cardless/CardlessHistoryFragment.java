/*
 * Shows cardless withdrawal history as a list grouped into completed and pending sections, with
 * pull-to-refresh. onViewReady installs the adapter and the refresh listener. onPrepareModel
 * rebuilds the adapter's rows from CardlessHistoryModel.history each time it runs. A refresh
 * gesture only asks the model to load, and the list is redrawn when onPrepareModel next runs.
 */
package com.cylavel.mfm.cardless;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.Collection;
import java.util.Comparator;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CardlessHistoryFragment extends EmptyStateScreen
{
	@Inject
	private CardlessHistoryModel historyModel;

	@InjectView(R.id.historyListView)
	protected RecyclerView historyList;

	@InjectView(R.id.historyRefresh)
	protected SwipeRefreshLayout historyRefresh;

	public CardlessHistoryFragment()
	{
		super(R.layout.cardless_withdrawal_history_fragment, UiRegionRegistry.cardlessHistoryRegion, R.string.cardlessHistoryHeaderError);
	}

	@Override
	protected void onViewReady(View view)
	{
		var layoutManager = new LinearLayoutManager(getActivity());
		historyList.setLayoutManager(layoutManager);

		HistoryAdapter adapter = new HistoryAdapter(getActivity());
		ViewListeners.setAdapter(historyList, adapter, emptyView);

		// Pulling down calls reloadHistory, which does not touch the list directly.
		ViewListeners.setOnRefreshListener(historyRefresh, this::reloadHistory);
	}

	private void reloadHistory()
	{
		historyModel.getOrLoad();
	}

	@Override
	protected void onPrepareModel()
	{
		// The spinner mirrors the model's loading flag, so it stops once onPrepareModel runs after
		// a load finishes.
		historyRefresh.setRefreshing(historyModel.isLoading());

		// The adapter installed through ViewListeners.setAdapter is fetched back through
		// unwrapAllRecyclerAdapters before the cast to HistoryAdapter.
		HistoryAdapter adapter = (HistoryAdapter) ViewListeners.unwrapAllRecyclerAdapters(historyList.getAdapter());
		// Clearing before loading keeps repeated onPrepareModel calls from duplicating rows.
		adapter.clearItems();
		adapter.loadItems(historyModel.history);

		MfmUtils.setEmptyState(historyList, emptyView, adapter.isItemsEmpty());

		super.onPrepareModel();
	}

	@Override
	protected boolean isRetryable()
	{
		// Retry is offered only when the model recorded an error on its last load.
		return historyModel.getLastError() != null;
	}

	static class HistoryAdapter extends TransactionListAdapter<WithdrawalHistoryItem>
	{

		HistoryAdapter(Context context)
		{
			super(context);
		}

		@Override
		protected String groupKey(WithdrawalHistoryItem item)
		{
			return sectionTitleOf(item);
		}

		protected String sectionTitleOf(WithdrawalHistoryItem item)
		{
			// Any status other than SUCCESS, failed ones included, is filed under the pending
			// heading.
			return item.status == TransactionStatus.SUCCESS ? "Completed Transactions" : "Pending Transactions";
		}

		@Override
		protected TransactionListAdapter.TransactionRow toRow(WithdrawalHistoryItem item)
		{
			return new TransactionListAdapter.TransactionRow() {
				@Override public Object getViewType() { return item; }
				@Override public CharSequence getTitle() { return item.description; }
				// Each row shows the same fixed status text whatever the item's status.
				@Override public CharSequence getStatusText() { return "status line"; }
				@Override public CharSequence getAmount() { return MfmUtils.formatGroupedCurrency(item.amount); }

				@Override
				public TransactionStatus getStatus() {
					// PENDING and SUCCESS pass through unchanged, and every other status is shown
					// as FAILED.
					switch (item.status)
					{
						case PENDING: return TransactionStatus.PENDING;
						case SUCCESS: return TransactionStatus.SUCCESS;
						default: return TransactionStatus.FAILED;
					}
				}
			};
		}

		private static TransactionStatus statusOf(WithdrawalHistoryItem txn)
		{
			return txn.status;
		}

		void loadItems(Collection<WithdrawalHistoryItem> history) {
			// Items are ordered by their TransactionStatus values, which are enum constants
			// compared in declaration order, before being grouped by section title.
			populateGroupedItems(history, Comparator.comparing(CardlessHistoryFragment.HistoryAdapter::statusOf));
		}
	}
}
