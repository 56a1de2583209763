/*
 * Supplies the account rows of the balance widget. On each data change it reloads the account list
 * from the cache file. For each row it fills in the name and both balances and wires click fill-in
 * intents, which the provider's pending intent template delivers. The next and previous arrows
 * carry the neighbouring account's id, wrapping at both ends, so the provider can switch the
 * transaction list to that account.
 */
package com.cylavel.mfm.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

public class AccountWidgetFactory extends BalanceWidgetService.BaseWidgetFactory<AccountSummary> {

    AccountWidgetFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void onDataSetChanged() {
        // Reloads from the cache file every time, so a missing or unreadable cache gives an empty
        // list rather than stale rows.
        items= BalanceWidgetCache.load(context);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // loading view at the end
        if (position == items.size()) {
            return getLoadingView();
        }
        final AccountSummary account = items.get(position);
        final RemoteViews view = new RemoteViews(AppContextHolder.packageName, R.layout.widget_account_list_item);

        view.setTextViewText(R.id.accountName, account.displayName);

        // The label resource contains a ${amount} placeholder, which is replaced with the
        // formatted available balance.
        view.setTextViewText(R.id.availableBalance, StringUtils.replace(
                context.getString(R.string.balanceWidgetBalanceLabel),
                "${amount}",
                MfmUtils.formatAmount(account.availableBalance, MfmUtils.currencyLabel)));

        view.setTextViewText(R.id.currentBalance, MfmUtils.formatAmount(account.ledger, MfmUtils.currencyLabel));
        // With a single account both arrows are hidden; otherwise each arrow carries the id of the
        // account it leads to.
        if (getCount() == 1) {
            view.setViewVisibility(R.id.showNext, View.GONE);
            view.setViewVisibility(R.id.showPrevious, View.GONE);
        } else {
            view.setViewVisibility(R.id.showNext, View.VISIBLE);
            view.setViewVisibility(R.id.showPrevious, View.VISIBLE);
            // Indexes wrap: with three accounts, next from position 2 is 0 and previous from
            // position 0 is 2.
            final int next = position == items.size() - 1 ? 0 : position + 1;
            setClickIntent(view, R.id.showNext, BalanceWidgetProvider.NEXT_COMMAND, items.get(next).accountId);
            final int prev = position == 0 ? items.size() - 1 : position - 1;
            setClickIntent(view, R.id.showPrevious, BalanceWidgetProvider.PREVIOUS_COMMAND, items.get(prev).accountId);

        }
        // Tapping the account name requests a server refresh, so no account id is attached.
        setClickIntent(view, R.id.accountName, BalanceWidgetProvider.REFRESH_COMMAND, null);
        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(AppContextHolder.packageName, R.layout.widget_account_loading_view);
    }

    /**
     * The system merges this fill-in intent into the template bound to the account view, so the
     * provider receives CLICK_ACTION with the command, this widget's id and the account id.
     */
    private void setClickIntent(RemoteViews view, int viewId, String command, String accountId) {
        Intent fillInIntent = new Intent(BalanceWidgetProvider.CLICK_ACTION);
        fillInIntent.putExtra(BalanceWidgetProvider.COMMAND_EXTRA, command);
        fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        fillInIntent.putExtra(BalanceWidgetProvider.ACCOUNT_EXTRA, accountId);
        view.setOnClickFillInIntent(viewId, fillInIntent);
    }


}
