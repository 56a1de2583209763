/*
 * Lists the draft's selected transactions on the review screen. Each row shows the card,
 * description, date and disputed amount, the last taken from the draft's statements, plus a button
 * that removes the transaction from the selection. Rows reuse the TransactionHolder binding from
 * TransactionSelectAdapter, and only list items are used, with no headers.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.content.Context;
import android.view.View;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

class ReviewTransactionsAdapter extends SectionAdapter {
    private final ClaimDraft draft;

    ReviewTransactionsAdapter(Context context, ClaimDraft draft) {
        super(context);
        this.draft = draft;
    }

    @Override
    protected SectionItemViewHolder createListItemHolder() {
        return new ReviewTransactionHolder(R.layout.claims_center_transaction_review_list_item);
    }

    @Override
    protected void bindSectionItemHolder(SectionItemViewHolder holder, int position) {
        // Each item is a SectionItem whose data is a ClaimDraftTransaction, as ReviewClaimActivity
        // builds them; any other data would fail the cast.
        ReviewTransactionHolder h = (ReviewTransactionHolder) holder;
        SectionItem item = (SectionItem) getItem(position);
        ClaimDraftTransaction transaction = (ClaimDraftTransaction) item.getData();
        h.bind(transaction, draft);
    }

    @Override
    protected void bindPlainHolder(PlainViewHolder holder, int position) {
        // no headers are used
    }

    @Override
    protected PlainViewHolder createHeaderHolder() {
        // Returns null because ReviewClaimActivity only adds LIST_ITEM entries, so no header
        // holder is requested.
        return null;
    }

    private static class ReviewTransactionHolder extends TransactionSelectAdapter.TransactionHolder {
        /**
         * Looked up once per holder from the inflated row. The click listener is set again on
         * every bind, so it always removes the transaction currently bound to the row.
         */
        final View removeButton = itemView.findViewById(R.id.remove_transaction);

        ReviewTransactionHolder(int layoutId) {
            super(layoutId);
        }

        @Override
        void bind(final ClaimDraftTransaction transaction, final ClaimDraft draft) {
            super.bind(transaction, draft);
            ViewListeners.setOnClickListener(removeButton, new Runnable() {
                @Override
                public void run() {
                    // The removal is posted to the main handler instead of running inside the
                    // click, so the draft changes after the current click handling returns.
                    AndroidUtils.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            draft.removeId(transaction.id);

                            // Logs the no-transactions event only when this removal took away the
                            // last selected transaction.
                            if (!draft.hasSelectedIds()) {
                                Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                        .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                        .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                                        .put(AnalyticsMetaField.RESULT_KEY, "NO_TRANSACTIONS_MESSAGE"));
                            }
                        }
                    });
                }
            });
        }

        @Override
        String formatAmount(ClaimDraftTransaction transaction, ClaimDraft draft) {
            // Shows the disputed amount stored in draft.statements under this transaction's id,
            // not the transaction's own amount as the selection list does.
            return MfmUtils.toCurrencyString(draft.statements.get(transaction.id).disputedAmount);
        }
    }
}
