/*
 * Shows the user's external EFT accounts in a pull-to-refresh list, split into a
 * pending-confirmation section and a linked section, with a button that starts linking a new
 * account. onViewReady sets up the list, adapter and listeners once. onPrepareModel rebuilds the
 * sections from EftTransferManager whenever its accounts loader reports loaded. When either
 * launched activity returns, onResult reloads the accounts and eligibility data. Tapping an
 * account that is primary and not closed opens ConfirmAccountActivity for it.
 */
package com.cylavel.mfm.eft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EftLinkAccountFragment extends EmptyStateScreen {
    /**
     * The two request codes only matter for the success toast in onResult, since both loaders are
     * reloaded for either code.
     */
    private static final int LINK_ACCOUNT_REQUEST = 1;
    private static final int CONFIRM_ACCOUNT_REQUEST = LINK_ACCOUNT_REQUEST + 1;

    /**
     * Keeps one flat item list in which each non-empty section is a header item followed by its
     * account items. Header data is the CharSequence title and list-item data is the FundAccount,
     * and the two bind methods cast to match.
     */
    private static class LinkedAccountsAdapter extends SectionAdapter {
        /**
         * Maps an account type to its display label; a type with no entry binds null text in the
         * type column.
         */
        final Map<FundAccount.Type, String> labelsByAccountType;

        static class LinkedAccountViewHolder extends SectionItemViewHolder {
            /**
             * Java runs these initializers after the super constructor returns, so itemView is
             * already inflated from list_item_eft_account when findViewById runs.
             */
            final TextView accountNameView = (TextView) itemView.findViewById(R.id.accountName);
            final TextView accountNumberView = (TextView) itemView.findViewById(R.id.accountNumber);
            final TextView accountTypeView = (TextView) itemView.findViewById(R.id.type);

            LinkedAccountViewHolder() {
                super(R.layout.list_item_eft_account);
            }
        }

        static class SectionHeaderViewHolder extends PlainViewHolder {
            final TextView headerLabel;

            SectionHeaderViewHolder(View itemView) {
                super(itemView);
                headerLabel = (TextView) itemView.findViewById(R.id.label);
            }
        }

        LinkedAccountsAdapter(Context context, Map<FundAccount.Type, String> labelsByAccountType) {
            super(context);
            this.labelsByAccountType = labelsByAccountType;
        }

        protected LinkedAccountViewHolder createAccountHolder() {
            return new LinkedAccountViewHolder();
        }

        @Override
        protected SectionItemViewHolder createListItemHolder() {
            return createAccountHolder();
        }

        @Override
        protected PlainViewHolder createHeaderHolder() {
            // The header is inflated with no parent, so its layout parameters come from the
            // RecyclerView when the row is attached.
            View view = ViewListeners.inflateStyledView(R.layout.eft_accounts_header, null);
            return new SectionHeaderViewHolder(view);
        }

        @Override
        protected void bindSectionItemHolder(SectionItemViewHolder viewHolder, int adapterPosition) {
            // The cast holds because createListItemHolder only ever produces
            // LinkedAccountViewHolder instances.
            LinkedAccountViewHolder holder = (LinkedAccountViewHolder) viewHolder;
            SectionItem item = (SectionItem) getItem(adapterPosition);
            if (item == null)
                return;
            FundAccount fundAccount = (FundAccount) item.getData();

            holder.accountNameView.setText(fundAccount.name);
            holder.accountNumberView.setText(fundAccount.accountNumber);
            holder.accountTypeView.setText(labelsByAccountType.get(fundAccount.type));
        }

        @Override
        protected void bindPlainHolder(PlainViewHolder viewHolder, int position) {
            SectionItem item = (SectionItem) getItem(position);
            if (item != null) {
                ((SectionHeaderViewHolder) viewHolder).headerLabel.setText((CharSequence) item.getData());
            }
        }

        /**
         * An empty collection adds nothing, not even the header, so no section title shows without
         * accounts under it. For example, zero unconfirmed and two confirmed accounts give three
         * items: one header and two rows.
         */
        void addSection(final CharSequence title, Collection<FundAccount> accountList) {
            if (CollectionUtils2.isNotEmpty(accountList)) {
                items.add(new SectionItem() {
                    @Override
                    public ItemViewType getItemType() {
                        return ItemViewType.HEADER_ITEM;
                    }

                    @Override
                    public Object getData() {
                        return title;
                    }
                });

                // The loop variable is final so that each anonymous SectionItem captures its own
                // account.
                for (final FundAccount fundAccount : accountList) {
                    items.add(new SectionItem() {
                        @Override
                        public ItemViewType getItemType() {
                            return ItemViewType.LIST_ITEM;
                        }

                        @Override
                        public Object getData() {
                            return fundAccount;
                        }
                    });
                }
            }
        }
    }

    @InjectView(R.id.recyclerView)
    protected RecyclerView accountsList;

    @InjectView(R.id.linkAccountButton)
    private Button linkAccountButton;

    @InjectView(R.id.refreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Supplies accountTypeNames, the type-to-label map that the adapter uses.
     */
    @Inject
    private InstitutionSettings accountsProvider;
    @Inject
    private EftTransferManager eftRepository;

    public EftLinkAccountFragment() {
        super(R.layout.eft_link_account_fragment, UiRegionRegistry.eftLinkedAccountsRegion, R.string.eftErrorLoadingAccountsLabel);
    }

    @Override
    protected void onViewReady(View rootView) {
        accountsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created once per view; onPrepareModel gets it back by unwrapping whatever
        // the list holds, so the list must keep a LinkedAccountsAdapter underneath.
        LinkedAccountsAdapter adapter =
                new LinkedAccountsAdapter(getActivity(), accountsProvider.accountTypeNames);
        ViewListeners.setAdapter(accountsList, adapter, emptyView);


        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                // Pulling to refresh only starts a reload; the spinner state and the rows are
                // updated later in onPrepareModel.
                eftRepository.accountsLoader.load();
            }
        });
        ViewListeners.setOnItemClickListener(accountsList, new Runnable() {
            @Override
            public void run() {
                ItemSource itemSource = (ItemSource) accountsList.getAdapter();
                int itemPosition = ViewScope.getClickedPosition();
                SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) itemSource.getItem(itemPosition);
                if (item != null && item.getData() != null) {
                    FundAccount fundAccount = (FundAccount) item.getData();
                    // Taps on primary accounts that are closed, and on non-primary accounts, do
                    // nothing.
                    if (fundAccount.primary && !fundAccount.closed) {
                        Intent intent = new Intent(AppContextHolder.context, ConfirmAccountActivity.class);
                        // The whole FundAccount travels to ConfirmAccountActivity under its
                        // accountKey extra.
                        AndroidUtils.putExtra2(intent, ConfirmAccountActivity.accountKey, fundAccount);
                        startActivityForResult(intent, CONFIRM_ACCOUNT_REQUEST);
                    }
                }
            }
        });
        ViewListeners.setOnClickListener(linkAccountButton, new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.startForResult(LinkAccountActivity.class, LINK_ACCOUNT_REQUEST);
            }
        });
    }

    @Override
    protected void onPrepareModel() {
        super.onPrepareModel();

        // The spinner mirrors the loader, so it stays visible for reloads started elsewhere, such
        // as in onResult.
        refreshLayout.setRefreshing(eftRepository.accountsLoader.isLoading());

        LinkedAccountsAdapter adapter = (LinkedAccountsAdapter)
                ViewListeners.unwrapAllRecyclerAdapters(accountsList.getAdapter());
        // While a reload is running, the previous rows are left in place rather than cleared.
        if (eftRepository.accountsLoader.isLoaded()) {
            // Clearing first keeps repeated onPrepareModel calls from appending duplicate
            // sections.
            adapter.clearItems();

            Collection<FundAccount> unconfirmed = eftRepository.getUnconfirmedExternalAccounts();
            // Pending-confirmation accounts are added first, so they appear above the linked
            // accounts.
            adapter.addSection(ResourceUtils.getString(R.string.eftPendingConfirmationLabel),
                    unconfirmed);

            Collection<FundAccount> confirmed = eftRepository.getConfirmedExternalAccounts();
            adapter.addSection(ResourceUtils.getString(R.string.eftLinkedAccountsLabel), confirmed);

            adapter.notifyDataSetChanged();
        }

        // The empty view appears only when loading has finished with no rows, so an unfinished
        // first load never shows it.
        MfmUtils.setEmptyState(accountsList, emptyView,
                adapter.isItemsEmpty() && eftRepository.accountsLoader.isLoaded());
    }

    @Override
    protected void onResult(int requestCode, int resultCode, Intent data) {
        // Both loaders reload for either request code and for any result code, including cancel.
        eftRepository.accountsLoader.load();
        eftRepository.eligibilityLoader.load();

        if (requestCode == CONFIRM_ACCOUNT_REQUEST && resultCode == Activity.RESULT_OK) {
            AndroidUtils.showToastResource(R.string.eftMessageSuccessLinkAccount);
        }
    }

    @Override
    protected boolean isRetryable() {
        // Retry is offered only while the account list has not loaded.
        return !eftRepository.accountsLoader.isLoaded();
    }

}
