/*
 * Shows the review step of the claim draft: the chosen reason, the selected transactions with
 * their disputed amounts, a count and a total, and buttons to add transactions, cancel, or
 * continue. onRestoreState builds the views and wires the listeners. onRefreshData then redraws
 * everything from the shared ClaimDraft and from the state of two injected tasks, the transaction
 * loader and the submit task. The title, the list and which sections are visible all follow
 * draft.hasSelectedIds(). Continue stores the last known location on the draft and starts the
 * submit task, whose callback opens the submitted screen.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.ClaimSubmitTask;
import com.cylavel.mfm.claims_center.TransactionsAndStatementsLoader;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.location.LocationSource;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ReviewClaimActivity extends MfmActivity {
    //INJECT
    @Inject
    private ClaimDraft draft;

    @Inject
    private ClaimSubmitTask submitter;

    @Inject
    private TransactionsAndStatementsLoader transactionLoader;

    @Inject
    private LocationSource signatureProvider;

    //VIEWS
    @InjectView(R.id.reviewClaimsTransactionsRefresh)
    private SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.claimReasonName)
    private TextView reasonText;

    @InjectView(R.id.recyclerView)
    private RecyclerView transactionList;

    @InjectView(R.id.cancelClaimButton)
    private Button cancelButton;

    @InjectView(R.id.continueClaimButton)
    private Button continueButton;

    //btn add transactions
    @InjectView(R.id.addAnotherTransactionButton)
    private Button addTransactionButton;

    @InjectView(R.id.transactionsCount)
    private TextView transactionsCountView;

    @InjectView(R.id.transactionsTotalSum)
    private TextView totalSumView;

    @InjectView(R.id.emptyRoot)
    private View emptyRoot;

    @InjectView(R.id.contentRoot)
    private View contentRoot;

    @InjectView(android.R.id.empty)
    private EmptyView emptyView;

    //!empty ? dataRoot
    @InjectView(R.id.dataRoot)
    private View dataRoot;

    @InjectView(R.id.reviewClaimCollapsingHeader)
    private View collapsingHeader;

    //FIELDS

    @RecordManaged
    private boolean transactionsEmpty;

    /**
     * Created in onRestoreState and refilled on every onRefreshData, so onRefreshData depends on
     * onRestoreState having run first.
     */
    private ReviewTransactionsAdapter adapter;

    public ReviewClaimActivity() {
        super(UiRegionRegistry.claimDraftReviewClaimRegion);
    }

    @Override
    protected void onRestoreState(Bundle state) {
        inflateContent(R.layout.claims_center_review_claim, 0, R.layout.claims_center_review_claim_appbar_collapsing);
        // The title follows transactionsEmpty, the last emptiness state recorded by onRefreshData.
        // Its Java default is false, so a fresh instance shows the review title until a refresh
        // finds no selection.
        setTitle(transactionsEmpty ? R.string.claimsCenterTransactionsEmptyTitle : R.string.claimsCenterReviewClaimTitle);

        reasonText.setText(draft.selectedReason.reason);

        // Only on first creation: any earlier submit is cancelled and the transaction load is
        // started or reused, so this setup is not repeated when the activity is recreated.
        if (isFirstCreate()) {
            submitter.cancelAll();
            transactionLoader.getOrLoad();
        }

        transactionList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter shares the same draft, so the row remove buttons change the very selection
        // this screen reads on its next refresh.
        adapter = new ReviewTransactionsAdapter(this, draft);
        ViewListeners.setAdapter(transactionList, adapter, emptyView);
        addRecyclerBottomSpace(transactionList);

        refreshLayout.setColorSchemeResources(com.cylavel.mfm.service.R.color.primary);
        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                // Goes through reloadTransactions so that a pull cannot start a load while another
                // request is pending.
                reloadTransactions();
            }
        });

        ViewListeners.setOnClickListener(addTransactionButton, new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.startAndFinish(AddTransactionsActivity.class);
            }
        });

        ViewListeners.setOnClickListener(cancelButton, new Runnable() {
            @Override
            public void run() {
                new CancelWizardDialog().show();
            }
        });

        ViewListeners.setOnClickListener(continueButton, new Runnable() {
            @Override
            public void run() {
                // The location is read at tap time and stored on the draft before the submit task
                // starts.
                draft.location = signatureProvider.getLastLocation();
                submitter.getOrLoad().start(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable handed to start opens ClaimSubmittedActivity with
                        // draft.pendingInput as its extra and finishes this screen.
                        ActivityLauncher.startWithExtraAndFinish(ClaimSubmittedActivity.class, draft.pendingInput);
                    }
                });
            }
        });
    }

    @Override
    protected void onRefreshData() {
        // The spinner shows while either the transaction load or the submit is pending.
        refreshLayout.setRefreshing(transactionLoader.hasPending() || submitter.hasPending());

        boolean empty = !draft.hasSelectedIds();
        // The title and the announcement change only when emptiness flips. For example, removing
        // the last selected transaction turns empty from false to true, which switches the title
        // and announces the empty notice once.
        if (transactionsEmpty != empty) {
            transactionsEmpty = empty;
            setTitle(empty ? R.string.claimsCenterTransactionsEmptyTitle : R.string.claimsCenterReviewClaimTitle);
            AccessibilityUtils.announce(contentRoot, ResourceUtils.getString(transactionsEmpty ? R.string.claimsCenterTransactionsEmptyNotify : R.string.claimsCenterReviewClaimTitle));
        }

        // The header and the data section show only when at least one transaction is selected. The
        // empty section shows only when none is.
        AndroidUtils.setVisible(collapsingHeader, draft.hasSelectedIds());
        AndroidUtils.setVisible(emptyRoot, !draft.hasSelectedIds());
        AndroidUtils.setVisible(dataRoot, draft.hasSelectedIds());

        continueButton.setEnabled(draft.hasSelectedIds());
        addTransactionButton.setText(ResourceUtils.getString(draft.hasSelectedIds() ? R.string.buttonAddAnotherTransaction : R.string.buttonAddTransaction));
        // The list is cleared on every refresh and refilled only once the loader has finished and
        // there are selected IDs. Until then the count below still uses the selected IDs while the
        // total stays zero.
        adapter.clearItems();
        BigDecimal amount = BigDecimal.ZERO;

        List<String> transactionIDs = draft.getSelectedIds();

        if (transactionLoader.isFinished() && CollectionUtils2.isNotEmpty(transactionIDs)) {
            Collection<SectionAdapter.SectionItem> items = new ArrayList<>();

            for (String id : transactionIDs) {
                // Each selected ID is resolved to its draft transaction by a linear search. Its
                // disputed amount is then read from draft.statements under the same id. For
                // example, selections disputing 10.00 and 5.50 give a total of 15.50.
                final ClaimDraftTransaction claimTransaction = onText(id);
                amount = amount.add(draft.statements.get(claimTransaction.id).disputedAmount);

                items.add(new SectionAdapter.SectionItem() {
                    @Override
                    public SectionAdapter.ItemViewType getItemType() {
                        return SectionAdapter.ItemViewType.LIST_ITEM;
                    }

                    @Override
                    public Object getData() {
                        return claimTransaction;
                    }
                });
            }
            adapter.addItems(items);
        }
        adapter.notifyDataSetChanged();

        // The plural form is chosen by the number of selected IDs, and its transactionAmount
        // placeholder is filled with that same number. For example, one selection uses the
        // singular form.
        transactionsCountView.setText(MfmApp.formatString(ResourceUtils.getQuantityString(R.plurals.claimsCenterTransactionAmountLabel, transactionIDs.size()),
                "transactionAmount", transactionIDs.size()));
        totalSumView.setText(MfmUtils.toCurrencyString(amount));
        MfmUtils.setContentDescriptionText((View) totalSumView, (CharSequence) MfmUtils.toCurrencyString(amount));

        // A ClientMessageException from the submit task is shown as a dialog with a callback that
        // reloads transactions. The error is cleared right after, so the next refresh does not
        // show the same dialog again.
        if (submitter.getLastError() != null && submitter.getLastError() instanceof ClientMessageException) {
            MfmApp.showDialog(submitter.getLastError().getMessage(), new Runnable() {
                @Override
                public void run() {
                    reloadTransactions();
                }
            });
            submitter.clearError();
        }

        showRequestError(transactionLoader, R.string.claimsCenterOperationError);
        // Errors from the submit task are shown only once the transaction loader has finished.
        if (transactionLoader.isFinished()) {
            showRequestError(submitter, R.string.claimsCenterOperationError);
        }
    }

    @Override
    protected void navigateBack() {
        // Back launches the preferred contact method step with a transition.
        ActivityLauncher.create()
                .withTransition()
                .launchForResultAndFinishTo(PreferredContactMethodActivity.class);
    }

    /**
     * Linear search of draft.draftTransactions. Returns the first transaction whose id equals the
     * given id, or null when none matches.
     */
    private ClaimDraftTransaction onText(String id) {
        for (ClaimDraftTransaction trn : draft.draftTransactions) {
            if (trn.id.equals(id)) {
                return trn;
            }
        }
        return null;
    }

    /**
     * Ignored while a load or a submit is pending, so neither a pull-to-refresh nor the error
     * dialog callback starts a second load on top of a pending request.
     */
    private void reloadTransactions() {
        if (transactionLoader.hasPending() || submitter.hasPending()) {
            return;
        }
        transactionLoader.getOrLoad();
    }
}
