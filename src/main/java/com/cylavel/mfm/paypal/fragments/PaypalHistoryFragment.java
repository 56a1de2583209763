/*
 * Shows the history kept by an injected holder in a recycler view with pull-to-refresh and an
 * empty view. onViewReady wires the adapter and listeners once. onPrepareModel then rebuilds the
 * rows from the holder's current history each time the model is prepared. The base screen asks
 * isRetryable, which follows the holder's last error.
 */
package com.cylavel.mfm.paypal.fragments;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.paypal.PaypalHistoryAdapter;
import com.cylavel.mfm.paypal.PaypalHistoryHolder;
import com.cylavel.mfm.paypal.PaypalHistoryViewActivity;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * PayPal payment history grouped by date, newest first; a tap opens the payment details.
 */
public class PaypalHistoryFragment extends EmptyStateScreen {

    @Inject
    private PaypalHistoryHolder historyStore;

    @InjectView(R.id.historyListView)
    protected RecyclerView historyList;

    @InjectView(R.id.historyRefresh)
    protected SwipeRefreshLayout historyRefresh;

    public PaypalHistoryFragment() {
        super(R.layout.paypal_history_fragment, UiRegionRegistry.payPalHistoryRegion, R.string.paypalHistoryHeaderError);
    }

    @Override
    protected void onViewReady(View view) {
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewListeners.setAdapter(historyList, new PaypalHistoryAdapter(getActivity()), emptyView);
        ViewListeners.setOnItemClickListener(historyList, this::onItemClicked);
        // A pull asks the holder to reload. The spinner is set again from hasPending on the next
        // onPrepareModel.
        ViewListeners.setOnRefreshListener(historyRefresh, historyStore::reload);
    }

    private void onItemClicked() {
        ItemSource items = (ItemSource) historyList.getAdapter();
        // The position comes from ViewScope, not from a listener argument, and is looked up
        // through the ItemSource view of whatever adapter the list holds now.
        SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) items.getItem(ViewScope.getClickedPosition());
        // A missing item, or one without data, opens nothing. Any other data is cast to
        // TransactionRow, and a different type would throw ClassCastException.
        if (item != null && item.getData() != null) {
            ActivityLauncher.create()
                    .withExtra(((TransactionListAdapter.TransactionRow) item.getData()).getViewType())
                    .launchForDefaultResultTo(PaypalHistoryViewActivity.class);
        }
    }

    @Override
    protected void onPrepareModel() {
        historyRefresh.setRefreshing(historyStore.hasPending());

        // The adapter may be wrapped, so it is unwrapped back to the PaypalHistoryAdapter set in
        // onViewReady before its items change.
        PaypalHistoryAdapter adapter = (PaypalHistoryAdapter) ViewListeners.unwrapAllRecyclerAdapters(historyList.getAdapter());
        // Clearing first makes each call a full rebuild, so repeated calls do not add the same
        // rows twice.
        adapter.clearItems();
        adapter.sort(historyStore.history);

        MfmUtils.setEmptyState(historyList, emptyView, adapter.isItemsEmpty());

        // The base class runs last, after the rows and the empty state match the holder.
        super.onPrepareModel();
    }

    @Override
    protected boolean isRetryable() {
        // Retry is offered only when the holder has recorded an error.
        return historyStore.getLastError() != null;
    }
}
