/*
 * Lists the unpaid e-bills of one payee, passed in as an extra, and lets the user either pick one
 * to pay or mark it paid. updateVisibility sets up the title, pull to refresh and an EbillAdapter.
 * onRefreshData refills the adapter from EbillService and closes the screen when the payee has no
 * e-bills left. Choosing Pay returns the e-bill to the calling screen as an activity result.
 */
package com.cylavel.mfm.billpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ViewEbillsPayeeActivity extends MfmActivity {

    public ViewEbillsPayeeActivity() {
        super(UiRegionRegistry.billPayEBillsPayeeRegion);
    }

    @Inject
    private EbillService ebillRepository;

    @InjectView(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.listView)
    private ListView listView;

    private Payee payee;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.view_ebills_activity);

        // The payee extra is required; its localId selects the e-bills on every refresh.
        payee = getExtra(EbillUtils.EXTRA_PAYEE);
        setTitle(MfmApp.getString(R.string.titleEbillsPayee,
                                "payeeName", payee.displayName, "accountNumber",
                                payee.secondLineDisplayName));

        // Pull to refresh only asks the unpaid loader to reload; the list itself is refilled when
        // onRefreshData runs.
        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                ebillRepository.unpaidLoader.reload();
            }
        });

        addListFooter(listView);
        ViewListeners.setAdapter(listView, (ListAdapter) new EbillAdapter(this));
    }

    @Override
    protected void onRefreshData() {
        // When the payee has no e-bills left, for example after the last one was marked paid, the
        // screen closes. The adapter is still refilled below in the same call.
        if (ebillRepository.getEbillsForPayee(payee.localId).isEmpty()) {
            this.finish();
        }
        // A footer was added to the list, so its adapter can be wrapped; the EbillAdapter is
        // unwrapped before clear and addAll.
        var adapter = (EbillAdapter) ViewListeners.getUnwrappedAdapter(listView);
        adapter.clear();
        adapter.addAll(ebillRepository.getEbillsForPayee(payee.localId));

        // The spinner follows the loader. The buttons in each row are enabled only while the
        // loader is idle, so notifying the adapter redraws them with the new state.
        refreshLayout.setRefreshing(ebillRepository.unpaidLoader.isLoading());
        ((BaseAdapter) ViewListeners.getUnwrappedAdapter(listView)).notifyDataSetChanged();
    }

    private static class EbillAdapter extends ArrayAdapter<Ebill> {
        /**
         * The adapter gets its own EbillService from the injector; each row reads the filing
         * setting and the loader state from it.
         */
        final EbillService repository = ResourceUtils.injector.getInstance(EbillService.class);

        EbillAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EbillViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, while new rows inflate the
            // layout and store a fresh holder.
            if (convertView == null) {
                convertView = ViewListeners.inflateStyledView(R.layout.list_item_ebill, null);
                holder = new EbillViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EbillViewHolder) convertView.getTag();
            }

            var ebill = getItem(position);
            holder.bind(ebill);

            // Every row has the file button, but it is shown, and given a listener, only when
            // e-bill filing is enabled.
            AndroidUtils.setVisible(holder.fileBillButton, repository.settings.isEBillFilingEnabled);
            if (repository.settings.isEBillFilingEnabled) {
                ViewListeners.setOnClickListener(holder.fileBillButton, new Runnable() {
                    @Override
                    public void run() {
                        EbillUtils.markEbillPaid(ebill);
                    }
                });
            }

            holder.payBillButton.setEnabled(!repository.unpaidLoader.isLoading());
            holder.fileBillButton.setEnabled(!repository.unpaidLoader.isLoading());

            // Pay finishes the current activity with RESULT_OK and the e-bill under the EBILL key,
            // handing the e-bill back to the screen that opened this one.
            ViewListeners.setOnClickListener(holder.payBillButton, new Runnable() {
                @Override
                public void run() {
                    var intent = new Intent();
                    AndroidUtils.putExtra2(intent, "EBILL", ebill);
                    ResourceUtils.currentActivity().setResult(Activity.RESULT_OK, intent);
                    ResourceUtils.currentActivity().finish();
                }
            });

            return convertView;
        }
    }
}
