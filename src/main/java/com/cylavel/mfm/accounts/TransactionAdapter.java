/*
 * Binds a sectioned transaction list: headers show section titles, items show status icon, amount,
 * running balance and description, and a no-results type gets its own full-width row. It also
 * feeds analytics with a transaction-select event, a fixed resource name and the transaction id at
 * a position. Item binding picks the icon from the status first, then lets check images and
 * finally a transaction note override it, so the last matching rule wins.
 */
package com.cylavel.mfm.accounts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.json.Transaction;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.analytics.EventTypeProvider;
import com.cylavel.mfm.analytics.MetaEventModifier;
import com.cylavel.mfm.analytics.ResourceNameResolver;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

class TransactionAdapter extends SectionAdapter implements
    EventTypeProvider,
    ResourceNameResolver,
    MetaEventModifier {

    TransactionAdapter(final Context context) {
        super(context);
    }

    @Override
    protected PlainViewHolder createHeaderHolder() {
        return new TransactionHeaderHolder(
            ViewListeners.inflateStyledView(R.layout.list_item_transaction_header, null));
    }

    @Override
    protected void bindPlainHolder(final PlainViewHolder holder, final int position) {
        // A null item leaves the header's previous title in place.
        final SectionAdapter.SectionItem item = (SectionAdapter.SectionItem) getItem(position);

        if(item != null){
            ((TransactionHeaderHolder)holder).titleText.setText((CharSequence)item.getData());
        }
    }

    @Override
    public EventType getEventType() {
        return EventType.TRANSACTION_SELECT;
    }

    @Override
    public AnalyticsMetaEvent applyModifier(
        final int adapterPosition,
        final AnalyticsMetaEvent event) {

        // Adds the id of the transaction at this position to the event. With no item there, the
        // event is returned unchanged.
        final SectionItem item = (SectionItem) getItem(adapterPosition);
        if (item == null) {
            return event;
        }
        final Transaction transaction = (Transaction) item.getData();

        event.put(AnalyticsMetaField.TRANSACTION_ID, transaction.id);

        return event;
    }

    @Override
    protected SectionItemViewHolder createListItemHolder() {
        return new TransactionItemHolder(R.layout.list_item_account_transaction);
    }

    @Override
    public ClickableViewHolder createItemViewHolder(
        final ViewGroup parent,
        final int viewType) {

        // No-results rows skip the base factory. Because the view is inflated with a null parent,
        // they are given match-parent width and wrap-content height here; every other type goes to
        // SectionAdapter.
        if (viewType == ItemViewType.NO_RESULTS_ITEM.type) {
            final ClickableViewHolder holder = new NoResultsHolder(
                ViewListeners.inflateStyledView(R.layout.list_item_no_results_found, null));

            holder.itemView.setLayoutParams(
                new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            return holder;
        }

        return super.createItemViewHolder(parent, viewType);
    }

    @Override
    protected void bindSectionItemHolder(
        final SectionAdapter.SectionItemViewHolder holder,
        final int position) {

        final TransactionItemHolder itemHolder = (TransactionItemHolder) holder;
        final SectionItem sectionItem = (SectionItem) getItem(position);
        // A missing item leaves the recycled row as it was.
        if(sectionItem==null){return;}
        final Transaction transaction = (Transaction) sectionItem.getData();

        // Putting default first changes nothing. PENDING gets the pending icon, CANCELED and
        // REJECTED get the failed icon, and every other status gets the success tick.
        switch (transaction.status) {
            default:
                itemHolder.statusIcon.setImageResource(R.drawable.mask_ok);
                itemHolder.statusIcon.setBackgroundResource(R.drawable.status_circle_success);
                break;
            case PENDING:
                itemHolder.statusIcon.setImageResource(R.drawable.mask_status_pending);
                itemHolder.statusIcon.setBackgroundResource(R.drawable.status_circle_pending);
                break;
            case CANCELED:
            case REJECTED:
                itemHolder.statusIcon.setImageResource(R.drawable.mask_status_failed);
                itemHolder.statusIcon.setBackgroundResource(R.drawable.status_circle_failed);
                break;
        }

        // The info button and the amount block are mutually exclusive, chosen by the
        // dynamic-amount flag.
        AndroidUtils.setVisible(itemHolder.dynamicAmountButton, transaction.isDynamicAmount);
        AndroidUtils.setVisible(itemHolder.amountWrapper, !transaction.isDynamicAmount);

        if (transaction.isDynamicAmount) {
            ViewListeners.setOnClickListener(itemHolder.dynamicAmountButton,
                () -> showDynamicAmountInfo(transaction));
        } else {
            // Pending transactions use the primary text colour. Otherwise a leading minus in the
            // raw amount picks the colour: "-12.50" gets textNegative and "12.50" gets
            // textPositive.
            itemHolder.amountText.setTextColor(ResourceUtils.getColor(
                TransactionChecks.isPending(transaction)
                    ? com.cylavel.mfm.service.R.color.textPrimaryOnBackground
                    : transaction.amount.startsWith("-")
                    ? R.color.textNegative
                    : R.color.textPositive));
            itemHolder.amountText.setText(transaction.amountFormatted);

            // The description value is read back from the view, so it matches exactly what is
            // displayed.
            MfmUtils.setContentDescriptionWithValue(
                itemHolder.amountText,
                ResourceUtils.getString(R.string.transactionsDescTransactionAmount),
                itemHolder.amountText.getText());
            
            itemHolder.runningBalanceText.setText(transaction.runningBalanceFormatted);

            MfmUtils.setContentDescriptionWithValue(
                itemHolder.runningBalanceText,
                ResourceUtils.getString(R.string.transactionsDescRunningBalance),
                itemHolder.runningBalanceText.getText());
        }

        // A null description clears the text, so a recycled row does not show an old one.
        if (transaction.description != null) {
            itemHolder.descriptionText.setText(transaction.description);

            // The line limit is lifted only when multiline descriptions are configured.
            if (MfmApp.getServiceConfig().multilineDescriptions) {
                itemHolder.descriptionText.setMaxLines(Integer.MAX_VALUE);
            }
        } else {
            itemHolder.descriptionText.setText(null);
        }

        // A check image replaces the status icon only when the check section is enabled and the
        // transaction has at least one image id.
        if (MfmApp.getServiceConfig().isCheckSectionEnabled && TransactionChecks.hasCheckImages(transaction)) {
            itemHolder.statusIcon.setImageResource(R.drawable.mask_check);
            itemHolder.statusIcon.setBackgroundResource(R.drawable.check_circle);
        }

        // Notes override everything above: they get the note icon, and both amount views are
        // hidden whatever the dynamic flag says.
        if (transaction.isTransactionNote) {
            itemHolder.statusIcon.setImageResource(R.drawable.mask_transaction_note);
            itemHolder.statusIcon.setBackgroundResource(R.drawable.status_circle_default);
            AndroidUtils.setVisible(itemHolder.dynamicAmountButton, false);
            AndroidUtils.setVisible(itemHolder.amountWrapper, false);
        }
    }


    private static void showDynamicAmountInfo(final Transaction transaction) {
        // Builds the warning by inserting the dynamic-amount description into a string resource,
        // and shows it under a fixed help key.
        HowItWorksActivity.showInlineHelp("TRANSFER DYNAMIC AMOUNT", transaction.dynamicAmountDescription,
            MfmApp.getString(R.string.transferDynamicAmountWarning, "dynamicAmountDescription", transaction.dynamicAmountDescription));
    }

    @Override
    protected boolean shouldFillFooterWidth() {
        return false;
    }

    @Override
    public String getResourceName(final int adapterPosition) {
        // The same name is returned for every position, so this name does not tell rows apart.
        return "MENU_SELECT_TRANSACTION";
    }

    private static class TransactionItemHolder extends SectionItemViewHolder {
        ImageView statusIcon;
        View amountWrapper;
        TextView amountText;
        ImageButton dynamicAmountButton;
        TextView descriptionText;
        TextView runningBalanceText;

        TransactionItemHolder(final int layoutId) {
            super(layoutId);

            this.statusIcon = itemView.findViewById(R.id.transactionStatusIcon);
            this.amountWrapper = itemView.findViewById(R.id.transactionAmountWrapper);
            this.amountText = itemView.findViewById(R.id.transactionAmount);
            this.dynamicAmountButton =
                itemView.findViewById(R.id.transactionDynamicAmountHiw);
            this.descriptionText = itemView.findViewById(R.id.transactionDescription);
            this.runningBalanceText = itemView.findViewById(R.id.runningBalanceAmount);
        }

    }

    private static class TransactionHeaderHolder extends SectionAdapter.PlainViewHolder {
        TextView titleText;

        TransactionHeaderHolder(final View itemView) {
            super(itemView);
            // The whole header view is cast to a TextView, so the header layout's root must be
            // one.
            titleText = (TextView) itemView;
        }
    }

    private static class NoResultsHolder extends ClickableViewHolder {
        NoResultsHolder(final View itemView) {
            super(itemView, false);
        }
    }

}
