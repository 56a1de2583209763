/*
 * Lets the member pick which disputable transactions belong to the claim draft, as one step of the
 * claim wizard. A TransactionSelectionLoader fills claimDraft.draftTransactions. onRefreshData
 * rebuilds the list from that field and enables Continue once the draft has selected ids. Continue
 * runs the TransactionsAdder and, when it completes, moves on to ClaimDetailsActivity. Back
 * returns to the affidavit or disputing-charge step depending on the reason's flow type.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.TransactionSelectionLoader;
import com.cylavel.mfm.claims_center.TransactionsAdder;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.claims_center.json.FlowType;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class AddTransactionsActivity extends MfmActivity {

    @InjectView(R.id.disputableTransactionsRefresh)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.contentView)
    private LinearLayout contentView3;
    @InjectView(R.id.recyclerView)
    private RecyclerView transactionsList;
    @InjectView(R.id.emptyRoot)
    private View emptyRoot;
    @InjectView(android.R.id.empty)
    private EmptyView emptyView;

    @InjectView(R.id.claimReasonName)
    private TextView reasonNameText;

    @InjectView(R.id.cancelClaimButton)
    private Button cancelButton;
    @InjectView(R.id.continueClaimButton)
    private Button continueButton;

    @Inject
    private ClaimDraft claimDraft;

    /**
     * Loads the candidate transactions into claimDraft.draftTransactions; its pending and finished
     * states drive the spinner and the empty view.
     */
    @Inject
    private TransactionSelectionLoader claimDraftTransactions;
    /**
     * Runs when Continue is pressed; its pending state also blocks pull-to-refresh and keeps the
     * spinner on.
     */
    @Inject
    private TransactionsAdder claimSubmitTask;

    private TransactionSelectAdapter transactionAdapter;

    public AddTransactionsActivity() {
        super(UiRegionRegistry.claimDraftAddTransactionsRegion);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        inflateContent(R.layout.claims_center_add_transactions,
                0,
                R.layout.claims_center_add_transactions_appbar_collapsing);
        setTitle(R.string.claimsCenterAddTransactionsTitle);

        // The reason chosen in the previous step must already be on the draft, because
        // selectedReason is dereferenced without a null check.
        reasonNameText.setText(claimDraft.selectedReason.reason);

        emptyView.setHeaderText(Html.fromHtml(MfmApp.formatString(ResourceUtils.getString(R.string.claimsCenterDisputableTransactionsEmptyHeader))));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        transactionsList.setLayoutManager(layoutManager);
        transactionAdapter = new TransactionSelectAdapter(this, claimDraft);
        // The adapter receives the draft itself so rows can check selection through it;
        // isTransactionInDraft below does that through containsId.
        ViewListeners.setAdapter(transactionsList, transactionAdapter, emptyView);

        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                // A refresh gesture is ignored while either request is still running, so a reload
                // cannot overlap a submit or another load.
                if (!claimDraftTransactions.hasPending() && !claimSubmitTask.hasPending()) {
                    claimDraftTransactions.getOrLoad();
                }
            }
        });
        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);

        // Only the first creation cancels leftover requests and starts a fresh load; on recreation
        // the scoped loaders keep their state, and onRefreshData redraws from it.
        if(isFirstCreate()) {
            claimSubmitTask.cancelAll();
            claimDraftTransactions.cancelAll();
            claimDraftTransactions.getOrLoad();
        }
        ViewListeners.setOnClickListener(cancelButton, new Runnable() {
            @Override
            public void run() {
                new CancelWizardDialog().show();
            }
        });
        ViewListeners.setOnClickListener(continueButton, new Runnable() {
            @Override
            public void run() {
                claimSubmitTask.getOrLoad().start(new Runnable() {
                    @Override
                    public void run() {
                        // Navigation is posted through getState() instead of running directly
                        // inside the completion callback; startAndFinish also closes this screen.
                        getState().post(new Runnable() {
                            @Override
                            public void run() {
                                ActivityLauncher.startAndFinish(ClaimDetailsActivity.class);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onRefreshData() {
        // The spinner shows while either the transaction load or the submit is pending.
        refreshLayout.setRefreshing(claimDraftTransactions.hasPending() || (claimSubmitTask != null && claimSubmitTask.hasPending()));

        // With no draft transactions, the list area is hidden. The empty view appears only after
        // the loader has finished, so an empty list during loading shows neither.
        boolean isFooterHidden = CollectionUtils2.isNullOrEmpty(claimDraft.draftTransactions);
        AndroidUtils.setVisible(contentView3, !isFooterHidden);
        AndroidUtils.setVisible(emptyRoot, isFooterHidden && claimDraftTransactions.isFinished());

        // Items are rebuilt from scratch on every refresh, one LIST_ITEM per draft transaction in
        // draft order; for example, three transactions give three rows.
        transactionAdapter.clearItems();
        if (!isFooterHidden) {
            List<SectionAdapter.SectionItem> sectionItems = new ArrayList<>();
            for (final ClaimDraftTransaction transaction : claimDraft.draftTransactions) {
                sectionItems.add(new SectionAdapter.SectionItem() {
                    @Override
                    public SectionAdapter.ItemViewType getItemType() {
                        return SectionAdapter.ItemViewType.LIST_ITEM;
                    }

                    @Override
                    public Object getData() {
                        return transaction;
                    }
                });
            }
            transactionAdapter.addItems(sectionItems);
        } else {
            // With nothing to add, addItems is never called, so the adapter is notified directly
            // so that the cleared list is drawn.
            transactionAdapter.notifyDataSetChanged();
        }

        // Continue stays disabled until at least one transaction id is selected in the draft.
        continueButton.setEnabled(claimDraft.hasSelectedIds());
    }

    @Override
    protected void navigateBack() {
        // Back goes to AffidavitProcessActivity when the reason's flow type is FRAUD and to
        // DisputingChargeActivity otherwise.
        ActivityLauncher.create().withTransition().launchForResultAndFinishTo(claimDraft.selectedReason.flowTypeCode == FlowType.FRAUD
                ? AffidavitProcessActivity.class
                : DisputingChargeActivity.class);
    }

    /**
     * Membership is decided only by transaction id, through the draft's containsId.
     */
    static boolean isTransactionInDraft(ClaimDraftTransaction transaction, ClaimDraft claimDraft) {
        return claimDraft.containsId(transaction.id);
    }
}
