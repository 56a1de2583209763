/*
 * Shows the EFT transfer history as a sectioned list that can be refreshed by swiping, built from
 * the transfers the transfer manager has loaded. onViewReady sets up the recycler, a click handler
 * and a pull-to-refresh that asks the loader to reload. onPrepareModel then rebuilds the adapter
 * from transferView and sets the refresh spinner and empty state from the loader's loading and
 * error flags. The nested adapter splits transfers into a Scheduled section and a Processed
 * section, each broken up by date headers. The Scheduled section collapses to three rows behind a
 * show/hide item, and the Processed section is sorted by TRANSFER_ORDER. The adapter's expanded
 * flag and its two lists are the state shared by rebuilding items, binding the toggle button and
 * handling its clicks.
 */
package com.cylavel.mfm.eft;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.TransferStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.TransactionListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EftTransferListFragment extends EmptyStateScreen {

    // Newest date first, then by frequency
    private static final Comparator<EftTransfer> TRANSFER_ORDER = new Comparator<EftTransfer>() {
        @Override
        public int compare(EftTransfer x, EftTransfer y) {
            // Comparing y to x reverses the natural order, so a transfer dated the 5th sorts
            // before one dated the 3rd; only equal dates fall through to the ascending frequency
            // comparison.
            int result = y.localDate.compareTo(x.localDate);
            if (result == 0) result = x.frequency.compareTo(y.frequency);
            return result;
        }
    };
    /**
     * Filled by view injection, so it is only usable once the view exists, which is why all setup
     * happens in onViewReady rather than the constructor.
     */
    @InjectView(R.id.recyclerView)
    protected RecyclerView transferList;

    @InjectView(R.id.refreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Source of both the loader that onPrepareModel, the refresh listener and isRetryable query,
     * and the transferView collection the list is built from.
     */
    @Inject
    private EftTransferManager transferRepository;

    /**
     * Passes the layout, the UI region and the error label shown when loading fails to
     * EmptyStateScreen.
     */
    public EftTransferListFragment() {
        super(R.layout.eft_review_fragment, UiRegionRegistry.eftHistoryRegion, R.string.eftErrorLoadingTransfersLabel);
    }

    @Override
    protected void onViewReady(View view) {
        transferList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new adapter is created for each view; onPrepareModel later finds this same instance
        // again through the RecyclerView instead of keeping a field.
        final TransferListAdapter adapter = new TransferListAdapter(getActivity());
        ViewListeners.setAdapter(transferList, adapter, emptyView);
        // Resolves the tapped position through ViewScope, then either toggles the scheduled
        // section or opens TransferInfoActivity with the tapped transfer.
        ViewListeners.setOnItemClickListener(transferList, new Runnable() {
            @Override
            public void run() {
                ItemSource items = (ItemSource) transferList.getAdapter();
                SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) items.getItem(ViewScope.getClickedPosition());
                if (item != null) {
                    // The show/hide item returns null data, so its type must be checked before the
                    // data branch below or a tap on it would do nothing.
                    if (item.getItemType() == SectionAdapter.ItemViewType.SHOW_HIDE_ITEM) {
                        adapter.toggleExpanded();
                    } else if (item.getData() != null) {
                        // getViewType on a row built by buildRow returns the EftTransfer itself,
                        // and that object is what is passed as the extra.
                        TransactionListAdapter.TransactionRow data = (TransactionListAdapter.TransactionRow) item.getData();
                        ActivityLauncher.create()
                                .withNamedExtra(TransferInfoActivity.transferInfoKey, data.getViewType())
                                .launchForDefaultResultTo(TransferInfoActivity.class);
                    }
                }
            }
        });


        ((MfmActivity) getActivity()).addRecyclerBottomSpace(transferList);

        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                // Only triggers a reload; the list is redrawn later through onPrepareModel, not
                // here.
                transferRepository.transfersLoader.reload();
            }
        });
        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
    }

    /**
     * Rebuilds the whole list from the manager's current transfers on every model pass, so it
     * reflects reloads without tracking individual changes.
     */
    @Override
    protected void onPrepareModel() {
        super.onPrepareModel();
        // Mirrors the loader's state, so the spinner stays on for a reload started elsewhere and
        // turns off once loading ends.
        refreshLayout.setRefreshing(transferRepository.transfersLoader.isLoading());

        // The adapter set in onViewReady may be wrapped by ViewListeners together with the empty
        // view, so the wrappers are peeled off to reach TransferListAdapter.
        TransferListAdapter adapter = (TransferListAdapter) ViewListeners.unwrapAllRecyclerAdapters(transferList.getAdapter());

        adapter.clearItems();
        adapter.populateTransfers(transferRepository.transferView);

        // The error empty state appears only when there is nothing to show and the load failed. An
        // empty but successful load, or a failed reload that keeps old rows, shows the list
        // instead.
        MfmUtils.setEmptyState(transferList, emptyView, adapter.isItemsEmpty() && transferRepository.transfersLoader.hasError());
    }

    @Override
    protected boolean isRetryable() {
        // Retry is offered only while the loader holds an error.
        return transferRepository.transfersLoader.hasError();
    }

    /**
     * Holds the split scheduled and processed lists and the expanded flag, and flattens them into
     * section items through rebuildItems. populateTransfers must run before rebuildItems,
     * toggleExpanded or binding the toggle button, because the lists are null until then.
     */
    private static class TransferListAdapter extends TransactionListAdapter {

        /**
         * With five scheduled transfers collapsed, rows 1 to 3 show and the toggle reads with a
         * count of 5; with three or fewer, every scheduled row shows and no toggle is added.
         */
        private static final int MAX_VISIBLE_SCHEDULED = 3;
        /**
         * These exact objects are passed as section titles, and bindPlainHolder recognises title
         * headers by reference against them.
         */
        private static final CharSequence SCHEDULED_LABEL = ResourceUtils.getText(R.string.eftScheduledTransfersLabel);
        private static final CharSequence PROCESSED_LABEL = ResourceUtils.getText(R.string.eftProcessedTransfersLabel);
        /**
         * Not reset by populateTransfers, so the expanded or collapsed choice survives a refresh
         * for as long as this adapter lives.
         */
        private boolean scheduledExpanded;
        private List<EftTransfer> scheduledTransfers;
        private List<EftTransfer> processedTransfers;

        /**
         * Used to turn a transfer's fromAccount into the row title text.
         */
        private final AccountDropdownAdapter accountAdapter = ResourceUtils.injector.getInstance(AccountDropdownAdapter.class);

        TransferListAdapter(Context context) {
            super(context);
        }

        @Override
        protected TransactionRow toRow(Object o) {
            return buildRow((EftTransfer) o);
        }

        /**
         * Forwards to the ClickableViewHolder overload below so that toggle-button binding runs
         * for every bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((ClickableViewHolder) holder, position);
        }

        @Override
        protected String groupKey(Object o) {
            return formatGroupKey((EftTransfer) o);
        }

        /**
         * Transfers whose transfer date-time formats to the same string share a date header in
         * addSection.
         */
        protected String formatGroupKey(EftTransfer transfer) {
            return DateFormats.formatDateTime(transfer.transferDateTime);
        }

        /**
         * Each row reads the transfer's fields when asked, so the text reflects the transfer
         * object at bind time; getViewType hands back the transfer for click handling and icon
         * lookup.
         */
        protected TransactionRow buildRow(final EftTransfer transfer) {
            return new TransactionRow() {
                @Override
                public Object getViewType() {
                    return transfer;
                }

                @Override
                public CharSequence getTitle() {
                    return accountAdapter.toText(transfer.fromAccount);
                }

                @Override
                public CharSequence getStatusText() {
                    return TransferStatusLabels.getStatusLabel(transfer.status);
                }

                @Override
                public CharSequence getAmount() {
                    return MfmUtils.formatGroupedCurrency(transfer.amount);
                }

                @Override
                public TransactionStatus getStatus() {
                    // SCHEDULED maps to PENDING and SENT to SUCCESS; every other status, such as
                    // CANCELED or REJECTED, maps to FAILED.
                    switch (transfer.status) {
                        case SCHEDULED:
                            return TransactionStatus.PENDING;
                        case SENT:
                            return TransactionStatus.SUCCESS;
                        default:
                            return TransactionStatus.FAILED;
                    }
                }
            };
        }

        @Override
        protected void bindPlainHolder(SectionAdapter.PlainViewHolder holder, int position) {
            super.bindPlainHolder(holder, position);

            SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) getItem(position);
            HeaderViewHolder h = (HeaderViewHolder) holder;
            // Only the two section title headers match by reference and take the primary colour;
            // date headers carry freshly formatted String keys, so they get the secondary text
            // colour.
            h.headerText.setTextColor(ResourceUtils.getColor(item.getData() == SCHEDULED_LABEL || item.getData() == PROCESSED_LABEL ? com.cylavel.mfm.service.R.color.primary : R.color.textSecondaryOnBackground));

        }

        @Override
        protected void bindSectionItemHolder(SectionAdapter.SectionItemViewHolder holder, int position) {
            super.bindSectionItemHolder(holder, position);

            SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) getItem(position);
            TransactionRow data = (TransactionRow) item.getData();
            EftTransfer transfer = (EftTransfer) data.getViewType();
            TemplateViewHolder h = (TemplateViewHolder) holder;
            // The status is shown by this icon alone, since the status text view is hidden on the
            // next line.
            h.statusIcon.setImageResource(EftFormatter.getStatusIcon(transfer));
            h.statusText.setVisibility(View.GONE);
        }

        @Override
        public ClickableViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Only the show/hide type gets its own holder; headers and transfer rows use the base
            // adapter's holders.
            if (viewType == SectionAdapter.ItemViewType.SHOW_HIDE_ITEM.type) {
                return new ShowHideButtonHolder();
            } else {
                return super.createItemViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ClickableViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (holder instanceof ShowHideButtonHolder) {
                ShowHideButtonHolder showHideButtonHolder = (ShowHideButtonHolder) holder;
                showHideButtonHolder.icon.setImageResource(scheduledExpanded
                        ? R.drawable.mask_arrow_up
                        : R.drawable.mask_arrow_down);
                // The label switches between hide and show wording and fills its count placeholder
                // with the total number of scheduled transfers, not the number currently visible.
                showHideButtonHolder.title.setText(MfmApp.getString(scheduledExpanded
                        ? R.string.eftHideScheduledTransfers
                        : R.string.eftShowScheduledTransfers, "count", scheduledTransfers.size()));
            }
        }

        /**
         * Flips the flag and rebuilds the flattened items from the lists already held, without
         * re-reading transfers.
         */
        void toggleExpanded() {
            scheduledExpanded = !scheduledExpanded;
            rebuildItems();
        }

        /**
         * Any status other than SCHEDULED, including CANCELED, REJECTED and SENT, goes to the
         * processed list.
         */
        void populateTransfers(Collection<EftTransfer> transfers) {
            scheduledTransfers = new ArrayList<EftTransfer>();
            processedTransfers = new ArrayList<EftTransfer>();
            for (EftTransfer transfer : transfers) {
                if (transfer.status == TransferStatus.SCHEDULED) {
                    scheduledTransfers.add(transfer);
                } else {
                    processedTransfers.add(transfer);
                }
            }
            // Only processed transfers are sorted; scheduled ones keep the order in which the
            // collection yields them.
            Collections.sort(processedTransfers, TRANSFER_ORDER);
            rebuildItems();
        }

        void rebuildItems() {
            clearItems();
            // subList is a view over scheduledTransfers; this is harmless here because
            // populateTransfers replaces the list rather than changing it in place.
            addSection(SCHEDULED_LABEL, scheduledExpanded
                    ? scheduledTransfers
                    : scheduledTransfers.subList(0, Math.min(scheduledTransfers.size(), MAX_VISIBLE_SCHEDULED)));
            // The toggle follows the scheduled rows and precedes the processed title, and is only
            // added when there are rows hidden while collapsed.
            if (scheduledTransfers.size() > MAX_VISIBLE_SCHEDULED) {
                addItem(new SectionAdapter.SectionItem() {
                    @Override
                    public SectionAdapter.ItemViewType getItemType() {
                        return SectionAdapter.ItemViewType.SHOW_HIDE_ITEM;
                    }

                    @Override
                    public Object getData() {
                        return null;
                    }
                });
            }
            // Added last, so processed transfers always appear below the scheduled section and its
            // toggle.
            addSection(PROCESSED_LABEL, processedTransfers);
        }

        /**
         * Adds a title header, then a date header whenever the group key differs from the previous
         * transfer's, then one row per transfer. An empty list adds nothing, not even the title.
         */
        void addSection(final CharSequence title, List<EftTransfer> transfers) {
            if (transfers.isEmpty()) return;

            List<SectionAdapter.SectionItem> items = new ArrayList<SectionAdapter.SectionItem>();
            items.add(new SectionAdapter.SectionItem() {
                @Override
                public SectionAdapter.ItemViewType getItemType() {
                    return SectionAdapter.ItemViewType.HEADER_ITEM;
                }

                @Override
                public Object getData() {
                    return title;
                }
            });

            // The HashSet only tracks the key most recently emitted. Transfers with the same key
            // that aren't adjacent get a second header, so rows appear under their own date.
            Collection<String> displayedGroups = new HashSet<String>();
            for (final EftTransfer transfer : transfers) {
                // Date headers depend on list order: for processed transfers, which are sorted
                // newest first, each date gets one header.
                final String key = formatGroupKey(transfer);
                if (!displayedGroups.contains(key)) {
                    displayedGroups.clear();
                    displayedGroups.add(key);
                    items.add(new SectionAdapter.SectionItem() {
                        @Override
                        public SectionAdapter.ItemViewType getItemType() {
                            return SectionAdapter.ItemViewType.HEADER_ITEM;
                        }

                        @Override
                        public Object getData() {
                            return key;
                        }
                    });
                }
                items.add(new SectionAdapter.SectionItem() {
                    @Override
                    public SectionAdapter.ItemViewType getItemType() {
                        return SectionAdapter.ItemViewType.LIST_ITEM;
                    }

                    @Override
                    public Object getData() {
                        // A new row object is built each time getData is called, so rows carry no
                        // state between binds.
                        return buildRow(transfer);
                    }
                });
            }

            addItems(items);
        }

        class ShowHideButtonHolder extends ClickableViewHolder {
            ImageView icon = (ImageView) itemView.findViewById(com.google.firebase.R.id.icon);
            TextView title = (TextView) itemView.findViewById(com.google.firebase.R.id.title);

            /**
             * Inflates the button layout with no parent; the icon and title fields above look up
             * their views in it.
             */
            ShowHideButtonHolder() {
                super(ViewListeners.inflateStyledView(R.layout.eft_show_transfers_button, null));
            }
        }
    }
}
