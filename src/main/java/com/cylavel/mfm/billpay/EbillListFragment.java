/*
 * Lists unpaid eBills grouped by payee, with one row per payee and one sub-view per bill inside
 * it. Each onPrepareModel call rebuilds the groups from EbillService.ebills, keyed by payeeListId,
 * and replaces the adapter contents. The adapter grows or shrinks each row's children to match its
 * group and binds the pay and mark-paid buttons. Pull-to-refresh reloads the unpaid loader, and
 * the loaded bills replace the contents of the shared ebills list.
 */
package com.cylavel.mfm.billpay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EbillListFragment extends MfmFragment {

    @InjectView(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.listView)
    private ListView listView;
    @Inject
    private EbillService ebillService;

    public EbillListFragment() {
        super(R.layout.ebill_fragment, UiRegionRegistry.billPayEBillsRegion);
    }

    @Override
    protected void onViewReady(View view) {
        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                ebillService.unpaidLoader.getOrLoad();
            }
        });

        MfmApp.getCurrentActivity().addListFooter(listView);

        ViewListeners.setAdapter(listView, new EbillGroupAdapter(getActivity()));
    }

    @Override
    public void onPrepareModel() {
        // The spinner tracks the unpaid loader, so it stays visible for a load started anywhere.
        refreshLayout.setRefreshing(ebillService.unpaidLoader.isLoading());

        final EbillGroupAdapter adapter = (EbillGroupAdapter) ViewListeners.getUnwrappedAdapter(listView);

        // Cleared and refilled on every call with no comparison, so the rows always match the
        // current ebills list.
        adapter.clear();

        // A HashMap, so the order of the groups follows the map's iteration order, while each
        // group keeps its bills in ebills order; bills for payees A, B, A give two groups, and A
        // holds two bills.
        final Map<String, List<Ebill>> groups = new HashMap();

        for (Ebill ebill : ebillService.ebills) {
            if (!groups.containsKey(ebill.payeeListId)) {
                groups.put(ebill.payeeListId, new ArrayList<Ebill>());
            }

            groups.get(ebill.payeeListId).add(ebill);
        }

        adapter.addAll(groups.values());
    }

    /**
     * Each item is a non-empty list of bills sharing one payeeListId, because a group is created
     * only when a bill is added to it.
     */
    private static class EbillGroupAdapter extends ArrayAdapter<List<Ebill>> {
        final EbillService ebillService = ResourceUtils.injector.getInstance(EbillService.class);
        final BillPayService payeeManager = ResourceUtils.injector.getInstance(BillPayService.class);

        EbillGroupAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EbillGroupHolder view;
            if (convertView == null) {
                convertView = ViewListeners.inflateStyledView(R.layout.list_item_ebills, null);

                view = new EbillGroupHolder(convertView);
                convertView.setTag(view);
            } else {
                view = (EbillGroupHolder) convertView.getTag();
            }

            final List<Ebill> ebills = getItem(position);
            // The payee is found from the first bill's id, which all bills in the group share; if
            // it is not found, the name and account are hidden and a progress bar shows.
            final Payee payee = payeeManager.findPayee(ebills.get(0).payeeListId, (String) null);

            AndroidUtils.setVisible(view.payeeNameView, payee != null);
            AndroidUtils.setVisible(view.accountNumberView, payee != null);
            AndroidUtils.setVisible(view.progressBar, payee == null);

            if (payee != null) {
                view.payeeNameView.setText(payee.displayName);
                view.accountNumberView.setText(payee.secondLineDisplayName);
            }

            // contentView holds HEADER_CHILD_COUNT fixed children followed by one sub-view per
            // bill. This loop adds only the missing sub-views: a recycled row with 3 fixed
            // children plus 1 bill, shown for a 3-bill group, starts at i = 1 and adds two.
            for (int i = view.contentView.getChildCount() - EbillGroupHolder.HEADER_CHILD_COUNT; i < ebills.size(); ++i) {
                View ebillView = ViewListeners.inflateStyledView(R.layout.list_sub_item_ebill, null);
                ebillView.setTag(new EbillViewHolder(ebillView));
                view.contentView.addView(ebillView);
            }

            // Removes surplus sub-views from the end: 3 fixed children plus 4 bills, shown for a
            // 2-bill group, loses two.
            while (view.contentView.getChildCount() - EbillGroupHolder.HEADER_CHILD_COUNT > ebills.size()) {
                view.contentView.removeViewAt(view.contentView.getChildCount() - 1);
            }

            for (int i = 0; i < ebills.size(); ++i) {
                // Bill i is stored just after the fixed header children.
                EbillViewHolder ebillHolder = (EbillViewHolder) view.contentView.getChildAt(i + EbillGroupHolder.HEADER_CHILD_COUNT).getTag();
                final Ebill ebill = ebills.get(i);

                ebillHolder.bind(ebill);

                // The file button is visible, and gets a listener, only when eBill filing is
                // enabled in the loaded settings.
                AndroidUtils.setVisible(ebillHolder.fileBillButton, ebillService.settings.isEBillFilingEnabled);

                if (ebillService.settings.isEBillFilingEnabled) {
                    ViewListeners.setOnClickListener(ebillHolder.fileBillButton,
                            new Runnable() {
                                @Override
                                public void run() {
                                    EbillUtils.markEbillPaid(ebill);
                                }
                            }
                    );
                }

                // Both buttons are disabled while the unpaid list is reloading.
                ebillHolder.fileBillButton.setEnabled(!ebillService.unpaidLoader.isLoading());
                ebillHolder.payBillButton.setEnabled(!ebillService.unpaidLoader.isLoading());
                ViewListeners.setOnClickListener(ebillHolder.payBillButton,
                        new Runnable() {
                            @Override
                            public void run() {
                                ((BillpayTabsActivity) ResourceUtils.getCurrentActivity()).showEbill(ebill);
                            }
                        }
                );
                // The divider is hidden under the last bill of the group.
                AndroidUtils.setVisible(ebillHolder.divider, i < ebills.size() - 1);
            }

            return convertView;
        }

        private static class EbillGroupHolder {
            /**
             * Number of children in contentView that come before the bill sub-views; the add, trim
             * and bind loops all offset by it.
             */
            private static final int HEADER_CHILD_COUNT = 3;

            ViewGroup contentView;
            TextView payeeNameView;
            TextView accountNumberView;
            View progressBar;

            EbillGroupHolder(View view) {
                contentView = (ViewGroup) view.findViewById(com.cylavel.mfm.common.R.id.content);
                payeeNameView = (TextView) contentView.findViewById(R.id.payeeName);
                accountNumberView = (TextView) contentView.findViewById(R.id.accountNumber);
                progressBar = contentView.findViewById(R.id.progressBar);
            }
        }
    }
}
