/*
 * Supplies the transaction rows for the account currently chosen in one widget. pendingAccounts is
 * a static hand-off from BalanceWidgetProvider.onReceive, keyed by widget id. onDataSetChanged
 * consumes this widget's entry, reloads the cache and shows the chosen account's recent
 * transactions. It falls back to the first cached account when the chosen id is absent or none was
 * chosen.
 */
package com.cylavel.mfm.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionWidgetFactory extends BalanceWidgetService.BaseWidgetFactory<TransactionSummary> {

    /**
     * Shared by every instance; an entry stays until this widget's factory removes it in its next
     * onDataSetChanged.
     */
    public static Map<Integer, String> pendingAccounts = new HashMap<>();
    /**
     * Survives reloads, so the last chosen account is kept until it disappears from the cache.
     */
    private String selectedAccount;

    TransactionWidgetFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void onDataSetChanged() {
        if (pendingAccounts.containsKey(appWidgetId)) {
            // Consumes the hand-off, so a later reload without a click keeps the current
            // selection.
            selectedAccount = pendingAccounts.remove(appWidgetId);
        }
        final List<AccountSummary> accounts = BalanceWidgetCache.load(context);
        if (selectedAccount != null) {
            for (AccountSummary account : accounts) {
                if (account.accountId.equals(selectedAccount)) {
                    items = account.recentTransactions;
                    return;
                }
            }
            // Example: account A is selected but the new cache lacks A, so the selection is
            // cleared and the first account below is used.
            selectedAccount = null;
        }
        // The found case returns above, so reaching here means no usable selection; an empty cache
        // gives an empty list.
        if (selectedAccount == null) {
            if (accounts.isEmpty()) {
                items = new ArrayList<>(0);
            } else {
                AccountSummary account = accounts.get(0);
                selectedAccount = account.accountId;
                items = account.recentTransactions;
            }
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        TransactionSummary t = items.get(position);
        RemoteViews view = new RemoteViews(AppContextHolder.packageName, R.layout.widget_transaction_list_item);
        view.setTextViewText(R.id.transactionDescription, t.displayName);
        view.setTextViewText(R.id.transactionAmount, MfmUtils.formatAmount(t.amount, MfmUtils.currencyLabel));
        view.setTextViewText(R.id.transactionDate, DateFormats.longDateFormat.format(t.date));
        view.setTextViewText(R.id.currentBalance, MfmUtils.formatAmount(t.runningBalance, MfmUtils.currencyLabel));
        // Any minus sign in the amount string selects the negative colour, so "-12.50" is drawn as
        // negative.
        int color = context.getResources().getColor(t.amount.contains("-") ? R.color.negativeAmount : R.color.positiveAmount);
        view.setTextColor(R.id.transactionAmount, color);
        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(AppContextHolder.packageName, R.layout.widget_transaction_loading_view);
    }

}
