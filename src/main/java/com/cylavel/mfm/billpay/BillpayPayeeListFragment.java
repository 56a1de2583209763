/*
 * Shows bill-pay payees in a pull-to-refresh list, where each row has an eBill count panel, with
 * an HTML footer beneath. onViewReady wires the refresh gesture, the adapter, row clicks and the
 * footer once. Each later onPrepareModel call copies payees from BillPayService into the adapter,
 * but only when the payee loader is idle and the list has changed, and then decides whether the
 * empty-state view shows. Tapping a row or an eBill panel puts the Payee into an Intent extra and
 * opens a region for result, picking the pay-a-person variant when the region's feature is
 * PAYAPERSON.
 */
package com.cylavel.mfm.billpay;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayPayeeListFragment extends EmptyStateScreen {

    @InjectView(R.id.bpListView)
    protected ListView listView;

    @InjectView(R.id.bpRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @Inject
    private SessionConfig iwsService;
    @Inject
    private BillPayService payeeManager;
    @Inject
    private FeatureSettingsRegistry2 profileService;
    @InjectView(R.id.FormPayeeFooter)
    private WebView payeeFooter;

    /**
     * Last list handed to the adapter. onPrepareModel compares it with a fresh copy so the adapter
     * is cleared and refilled only when the contents differ; it starts empty, so the first
     * non-empty load always fills the adapter.
     */
    private List<Payee> payees = new ArrayList<>();

    public BillpayPayeeListFragment() {
        // Passes the layout, the region, and the error string the base empty-state screen uses
        // when loading fails.
        super(R.layout.billpay_payee_list_fragment,
                UiRegionRegistry.billPayPayeesRegion,
                R.string.labelErrorLoadingPayees);
    }

    /**
     * In the PAYAPERSON region only payees of type INDIVIDUAL are listed, so three payees with one
     * INDIVIDUAL yield a one-item list; any other region gets the service's full list.
     */
    private List<Payee> loadPayees() {
        if (region.feature == InternalFeature.PAYAPERSON) {
            return CollectionUtils2.filter(payeeManager.getPayees(), payee -> isIndividual(payee));
        }

        return payeeManager.getPayees();

    }

    private static boolean isIndividual(Payee payee) {
        return payee.payeeType == Payee.PayeeType.INDIVIDUAL;
    }

    private void refreshPayees() {
        // Only starts a load; the rows are refilled later by onPrepareModel once the loader is no
        // longer loading.
        payeeManager.getPayeesLoader().getOrLoad();
    }

    @Override
    protected void onViewReady(View view) {

        ViewListeners.setOnRefreshListener(refreshLayout, () -> refreshPayees());
        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);

        ((MfmActivity) getActivity()).addListFooter(listView);

        ViewListeners.setAdapter(listView, new PayeeListAdapter(getActivity()));

        ViewListeners.setOnItemClickListener(listView, () -> openSelectedPayee());

        // Footer HTML is built from the session label's text and subtext.
        MfmUtils.showHtmlContent(payeeFooter, iwsService.session.label.text, iwsService.session.label.subText);

        listView.setSelected(true);
        listView.setSelectionAfterHeaderView();
    }

    private void openSelectedPayee() {
        ViewScope.getCurrentView().setSelected(true);

        // The clicked position comes from ViewScope during the click callback, and
        // getItemAtPosition resolves it against the list's own adapter.
        Payee payee = (Payee) listView.getItemAtPosition(ViewScope.getPosition());

        Intent data = new Intent();

        AndroidUtils.putObjectExtra(data, EbillUtils.EXTRA_PAYEE, payee);

        // Request code 1; PAYAPERSON opens the view-payee region, and any other feature opens the
        // bill-pay payee region.
        BaseMenuHandler.openRegionForResult(region.feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayViewPayeeRegion : UiRegionRegistry.billPayPayeeRegion, data, 1);

    }

    @Override
    protected void onPrepareModel() {
        // While loading, the spinner shows and the adapter keeps its current rows, so a refresh
        // does not blank the list part way through.
        boolean loading = payeeManager.getPayeesLoader().isLoading();
        refreshLayout.setRefreshing(loading);

        PayeeListAdapter adapter = (PayeeListAdapter) ViewListeners.getUnwrappedAdapter(listView);
        if (!loading) {
            // Copied into a new ArrayList so equals compares element by element with the stored
            // list.
            List<Payee> loadedPayees = new ArrayList<>();
            loadedPayees.addAll(loadPayees());

            if (!loadedPayees.equals(payees)) {
                payees = loadedPayees;

                adapter.clear();
                adapter.addAll(payees);
                adapter.notifyDataSetChanged();
            }
        }

        // The empty state shows only when the adapter has no rows and at least one of the payee or
        // settings loaders has finished or failed; before that an empty list shows no message.
        MfmUtils.setEmptyState(listView, emptyView, adapter.isEmpty() &&
                (payeeManager.getPayeesLoader().isFinished()
                        || payeeManager.getPayeesLoader().getLastError() != null
                        || payeeManager.getSettingsLoader().isFinished()
                        || payeeManager.getSettingsLoader().getLastError() != null));

        super.onPrepareModel();
    }

    @Override
    protected boolean isRetryable() {
        // Retry is offered only when the payee loader's last attempt ended in an error.
        return payeeManager.getPayeesLoader().getLastError() != null;
    }

    @Override
    protected void onNoRetryAvailable() {

        // Header and subheader wording both depend on whether the bill-pay settings allow creating
        // a payee.
        emptyView.setHeaderText(
                profileService.getBillpaySettings().canCreatePayee ?
                        R.string.billPayCanCreatePayeeEmptyHeader : R.string.billPayCantCreatePayeeEmptyHeader);

        emptyView.setSubHeaderText(
                profileService.getBillpaySettings().canCreatePayee ?
                        R.string.billPayCanCreatePayeeEmptySubHeader : R.string.billPayCantCreatePayeeEmptySubHeader);
    }

    /**
     * Needs an MfmActivity as its context, because the region feature is read from it once at
     * construction and later used to choose the eBill payment region.
     */
    private static class PayeeListAdapter extends ArrayAdapter<Payee> {
        final EbillService ebillService = ResourceUtils.injector.getInstance(EbillService.class);

        final InternalFeature feature;

        PayeeListAdapter(Context context) {
            super(context, 0);

            feature = ((MfmActivity) context).getRegion().feature;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PayeeRowHolder prh;

            // A convertView is reused only when its tag is a PayeeRowHolder; otherwise a new row
            // is inflated and its child views are cached in a new holder.
            if ((convertView != null) && (convertView.getTag() instanceof PayeeRowHolder)) {
                prh = (PayeeRowHolder) convertView.getTag();
            } else {
                convertView = ViewListeners.inflateStyledView(R.layout.list_item_payee, null);
                prh = new PayeeRowHolder();
                prh.nameView = (TextView) convertView.findViewById(R.id.payee_name);
                prh.accountView = (TextView) convertView.findViewById(R.id.payee_acctnumber);
                prh.ebillPanel = (ViewGroup) convertView.findViewById(R.id.ebillPanel);
                prh.ebillCount = (TextView) convertView.findViewById(R.id.ebillCount);

                convertView.setTag(prh);
            }

            final Payee payee = getItem(position);

            // The account line is hidden when secondLineDisplayName is absent.
            AndroidUtils.setTextOrHide(prh.accountView, payee.secondLineDisplayName);
            prh.nameView.setText(payee.displayName);

            // The panel shows only when eBill settings have loaded and eBills are enabled and up;
            // updateEbillCount then hides it for a payee with zero bills and hides the number when
            // there is just one.
            if (ebillService.isEbillAvailable()) {
                EbillUtils.updateEbillCount(prh.ebillPanel, prh.ebillCount, ebillService.getEbillsForPayee(payee.localId).size());

                // Rebound on every getView so a recycled row's panel starts payment for the payee
                // now at this position.
                ViewListeners.setOnClickListener(prh.ebillPanel, () -> PayeeListAdapter.this.startPayment(payee));
            } else {
                AndroidUtils.setVisible(prh.ebillPanel, false);
            }

            return convertView;
        }

        private void startPayment(Payee payee) {
            Intent data = new Intent();

            AndroidUtils.putObjectExtra(data, EbillUtils.EXTRA_PAYEE, payee);

            // Request code 1; PAYAPERSON uses the pay-a-person eBills region, and any other
            // feature uses the bill-pay eBills region.
            BaseMenuHandler.openRegionForResult(feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.ebillsPayeeRegion : UiRegionRegistry.billPayEBillsPayeeRegion, data, 1);
        }

        static class PayeeRowHolder {
            TextView nameView;
            TextView accountView;
            ViewGroup ebillPanel;
            TextView ebillCount;
        }
    }
}
