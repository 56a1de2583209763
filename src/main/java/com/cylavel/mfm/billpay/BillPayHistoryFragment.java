/*
 * Shows the member's bill pay history as a list grouped by due date, fed by the payments list and
 * payments loader of BillPayService. onViewReady wires the adapter, the click and pull-to-refresh
 * listeners and the footer. Each onPrepareModel pass rebuilds the adapter from the service's
 * current payments, keeping only individual payees when the region's feature is PAYAPERSON.
 * Pull-to-refresh asks the loader for payments, and a tapped row opens a details region carrying
 * that payment. The spinner, empty view and retry option follow the loader's pending, finished and
 * error state.
 */
package com.cylavel.mfm.billpay;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.Collection;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillPayHistoryFragment extends EmptyStateScreen {

    @InjectView(R.id.bpListView)
    protected RecyclerView billPayList;
    @InjectView(R.id.bpRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.footer)
    private Footer footer;

    @Inject
    private InstitutionSettings appState;
    @Inject
    private BillPayService billPayService;

    public BillPayHistoryFragment() {
        super(R.layout.billpay_history_fragment, UiRegionRegistry.billPayTabsScreenRegion, R.string.labelErrorLoadingPayments);
    }

    @Override
    protected void onViewReady(View view) {
        // A vertical linear layout must be set before the adapter so the RecyclerView can lay out
        // rows.
        billPayList.setLayoutManager(new LinearLayoutManager(getActivity()));

        PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(getActivity());
        ViewListeners.setAdapter(billPayList, adapter, emptyView);
        MfmApp.getCurrentActivity().addRecyclerBottomSpace(billPayList);

        ViewListeners.setOnItemClickListener(billPayList, this::onPaymentClicked);
        ViewListeners.setOnRefreshListener(refreshLayout, this::refreshPayments);
        MfmUtils.setFooterText(footer, appState.settings.sessionConfig.footer.subtitle,
                appState.settings.sessionConfig.footer.label);
    }

    private void onPaymentClicked() {
        SectionAdapter.SectionItem clickedItem = (SectionAdapter.SectionItem) ((ItemSource) billPayList.getAdapter())
                .getItem(ViewScope.getClickedPosition());
        // Items with no data attached are ignored; only items carrying a TransactionRow open
        // details.
        if (clickedItem != null && clickedItem.getData() != null) {
            TransactionListAdapter.TransactionRow row = (TransactionListAdapter.TransactionRow) clickedItem.getData();
            Intent i = new Intent();
            // Rows built by PaymentHistoryAdapter return their Payment from getViewType, so the
            // Payment itself is what goes into the extra.
            AndroidUtils.putExtra2(i, EbillUtils.EXTRA_PAYMENT, row.getViewType());
            // Pay-a-person screens open a different details region from the bill pay one, chosen
            // by the feature of this screen's region.
            BaseMenuHandler.openRegionForResult(region.feature == InternalFeature.PAYAPERSON
                    ? UiRegionRegistry.billpayPaymentDetailsRegion : UiRegionRegistry.billPayPaymentDetailsRegion, i, 2);
        }
    }

    private void refreshPayments() {
        // getOrLoad reuses a load still in flight instead of starting a second request.
        billPayService.getPaymentsLoader().getOrLoad();
    }

    @Override
    protected void onPrepareModel() {
        // The spinner mirrors the loader, so a screen rebuilt while a load is still running keeps
        // showing it.
        refreshLayout.setRefreshing(billPayService.getPaymentsLoader().hasPending());

        final PaymentHistoryAdapter adapter = (PaymentHistoryAdapter) ViewListeners.unwrapAllRecyclerAdapters(billPayList.getAdapter());
        // Cleared first so each pass shows only the service's current payments, including when the
        // filter applies.
        adapter.clearItems();
        adapter.updateItems(region.feature != InternalFeature.PAYAPERSON ?
                        billPayService.getPayments() :
                        CollectionUtils2.filter(billPayService.getPayments(), BillPayHistoryFragment::isIndividualPayment)
        );

        // Empty only once a load has finished or failed and no rows remain, so a list that is
        // empty during the first load is not shown as empty.
        final boolean emptyState = (billPayService.getPaymentsLoader().isFinished() || billPayService.getPaymentsLoader().getLastError() != null)
                && adapter.isItemsEmpty();
        MfmUtils.setEmptyState(billPayList, emptyView, emptyState);

        // The base class runs after the list and empty state are set for this pass.
        super.onPrepareModel();
    }

    /**
     * A null payment or payee counts as not individual, so the filter drops it.
     */
    private static boolean isIndividualPayment(Payment payment) {
        return payment != null && payment.payee != null
                && payment.payee.payeeType == Payee.PayeeType.INDIVIDUAL;
    }

    @Override
    protected boolean isRetryable() {
        // Retry is offered only when the last payments load ended in an error.
        return billPayService.getPaymentsLoader().getLastError() != null;
    }

    /**
     * Groups rows under each payment's formatted due date and sorts them with compareByDueDate, so
     * the latest due dates come first.
     */
    static class PaymentHistoryAdapter extends TransactionListAdapter<Payment> {
        PaymentHistoryAdapter(Context context) {
            super(context);
        }

        @Override
        protected String groupKey(Payment modelItem) {
            return getDueDateText(modelItem);
        }

        protected String getDueDateText(Payment payment) {
            return DateFormats.formatLocalDateOrEmpty(payment.dateDueUtc);
        }

        @Override
        protected TransactionRow toRow(Payment modelItem) {
            return createRow(modelItem);
        }

        protected TransactionRow createRow(final Payment payment) {
            return new TransactionRow() {
                @Override
                public Object getViewType() {
                    return payment;
                }

                @Override
                public CharSequence getTitle() {
                    return payment.payee.displayName;
                }

                @Override
                public CharSequence getStatusText() {
                    return EbillUtils.describePaymentStatus(MfmApp.getServiceConfig(),
                            payment.status, DateFormats.formatLocalDateOrEmpty(payment.processingDateUtc));
                }

                @Override
                public CharSequence getAmount() {
                    return MfmUtils.toCurrencyString(payment.amount);
                }

                @Override
                public TransactionStatus getStatus() {
                    // PENDING maps to PENDING and PROCESSED to SUCCESS; any other status shows as
                    // FAILED.
                    switch (payment.status) {
                        case PENDING:
                            return TransactionStatus.PENDING;
                        case PROCESSED:
                            return TransactionStatus.SUCCESS;
                        default:
                            return TransactionStatus.FAILED;
                    }
                }
            };
        }

        private static int compareByDueDate(Payment lhs, Payment rhs) {
            // Arguments are reversed for descending order: a payment due on the 5th sorts before
            // one due on the 1st.
            return rhs.dateDueUtc.compareTo(lhs.dateDueUtc);
        }

        void updateItems(Collection<Payment> model) {
            populateGroupedItems(model, PaymentHistoryAdapter::compareByDueDate);
        }
    }
}
