/*
 * Adapter for the transaction selection list, plus the abstract row holder that it shares with the
 * review list. TransactionHolder fills in the card title and its accessibility hint, the
 * description, the date and the amount, taking the amount text from the subclass's formatAmount.
 * In this adapter each row adds a checkbox that shows whether the transaction is in the draft and
 * adds or removes its id when tapped. The amount shown here is the transaction's own amount.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.claims_center.ClaimCardFormatter;
import com.cylavel.mfm.claims_center.ClaimDraft;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

class TransactionSelectAdapter extends SectionAdapter {
    private final ClaimDraft draft;

    TransactionSelectAdapter(Context context, ClaimDraft draft) {
        super(context);
        this.draft = draft;
    }

    @Override
    protected SectionItemViewHolder createListItemHolder() {
        return new SelectTransactionHolder(R.layout.claims_center_transaction_to_select);
    }

    @Override
    protected void bindSectionItemHolder(SectionItemViewHolder holder, int position) {
        // Each item's data must be a ClaimDraftTransaction; only list items are bound here.
        SelectTransactionHolder h = (SelectTransactionHolder) holder;
        SectionItem item = (SectionItem) getItem(position);
        ClaimDraftTransaction transaction = (ClaimDraftTransaction) item.getData();
        h.bind(transaction, draft);
    }

    @Override
    protected void bindPlainHolder(PlainViewHolder holder, int position) {
        // no header
    }

    @Override
    protected PlainViewHolder createHeaderHolder() {
        // Returns null since this list has no header items.
        return null;
    }

    private static class SelectTransactionHolder extends TransactionHolder {
        final CheckBox selectCheckBox = (CheckBox) itemView.findViewById(R.id.transactionSelected);


        SelectTransactionHolder(int layoutId) {
            super(layoutId);
        }

        @Override
        void bind(final ClaimDraftTransaction transaction, final ClaimDraft draft) {
            super.bind(transaction, draft);

            // The checkbox state is set from the draft on every bind, so a recycled row shows the
            // state of its new transaction rather than that of the one it showed before.
            ViewListeners.setCheckedSilently(selectCheckBox, AddTransactionsActivity.isTransactionInDraft(transaction, draft));

            // The listener is replaced on every bind, so it always acts on the transaction
            // currently shown.
            ViewListeners.setOnClickListener(selectCheckBox, new Runnable() {
                @Override
                public void run() {
                    // Logs SELECTED or DESELECTED according to the checkbox's checked state when
                    // the click is handled.
                    Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                            .put(AnalyticsMetaField.RESULT_KEY, selectCheckBox.isChecked() ? "TRANSACTION_SELECTED" : "TRANSACTION_DESELECTED"));

                    // The draft update is posted to the main handler and reads isChecked again
                    // when it runs, so it follows the box's state at that moment.
                    AndroidUtils.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (selectCheckBox.isChecked()) {
                                draft.addId(transaction.id);
                            } else {
                                draft.removeId(transaction.id);
                            }
                        }
                    });
                }
            });
        }

        @Override
        String formatAmount(ClaimDraftTransaction transaction, ClaimDraft draft) {
            // Shows the transaction's own amount; the review list overrides this to show the
            // disputed amount.
            return MfmUtils.toCurrencyString(transaction.amount);
        }
    }

    /**
     * Base row for both adapters. It looks up its four text views once from the inflated layout,
     * which is expected to hold the cardNumber, transactionDescription, transactionDate and
     * transactionAmount ids.
     */
    static abstract class TransactionHolder extends SectionItemViewHolder {
        final TextView cardNumberView = (TextView) itemView.findViewById(R.id.cardNumber);
        final TextView descriptionView = (TextView) itemView.findViewById(R.id.transactionDescription);
        final TextView dateView = (TextView) itemView.findViewById(R.id.transactionDate);
        final TextView amountView = (TextView) itemView.findViewById(R.id.transactionAmount);

        TransactionHolder(int layoutId) {
            super(layoutId);
        }

        void bind(ClaimDraftTransaction transaction, ClaimDraft draft) {
            cardNumberView.setText(ClaimCardFormatter.cardTitle(transaction.card));
            MfmUtils.setContentDescriptionText((View) cardNumberView, (CharSequence) ClaimCardFormatter.cardTitleHint(transaction.card));
            descriptionView.setText(transaction.description);
            dateView.setText(DateFormats.dateTimeFormat.format(transaction.date));
            amountView.setText(formatAmount(transaction, draft));
            // formatAmount is called twice: once for the visible text and once for the content
            // description, where the negative sign is normalized for accessibility.
            MfmUtils.setContentDescriptionText((View) amountView, (CharSequence) MfmUtils.normalizeNegativeSign((CharSequence) formatAmount(transaction, draft)));
        }

        /**
         * Each subclass decides which amount its rows show.
         */
        abstract String formatAmount(ClaimDraftTransaction transaction, ClaimDraft draft);
    }
}
