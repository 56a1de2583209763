/*
 * Receives the balance widget's system broadcasts. Enabling the first widget schedules a repeating
 * alarm that starts the update service with a server refresh, and disabling the last widget
 * cancels that alarm. onUpdate binds each widget's account and transaction collections to
 * BalanceWidgetService, then starts a refresh. Row clicks arrive as CLICK_ACTION broadcasts, whose
 * command either flips the account view and hands the chosen account to TransactionWidgetFactory
 * or requests a server refresh for that widget.
 */
package com.cylavel.mfm.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.ofxclmobile.R;

import javax.annotation.Nonnull;

public class BalanceWidgetProvider extends AppWidgetProvider {

    /**
     * The two view actions tell BalanceWidgetService which factory to build; the remaining
     * constants form the click protocol between the row fill-in intents and onReceive.
     */
    public static final String ACCOUNT_VIEW_ACTION = "ACCOUT_VIEW";
    public static final String TRANSACTION_VIEW_ACTION = "TRANSACTION_VIEW";
    public static final String CLICK_ACTION = "CLICK_ACTION";
    public static final String COMMAND_EXTRA = "COMMAND";
    public static final String REFRESH_COMMAND = "REFRESH";
    public static final String NEXT_COMMAND = "NEXT";
    public static final String PREVIOUS_COMMAND = "PREVIOUS";
    public static final String ACCOUNT_EXTRA = "ACCOUNT";


    @Override
    public void onEnabled(@Nonnull Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC,
                        System.currentTimeMillis() + context.getResources().getInteger(R.integer.balanceWidgetUpdateSeconds) * 1000,
                        context.getResources().getInteger(R.integer.balanceWidgetUpdateSeconds) * 1000,
                        BalanceWidgetUpdateService.buildRefreshPendingIntent(context));
        // The interval comes from a resource in seconds, multiplied by 1000; the first run is one
        // interval from now, and RTC alarms do not wake a sleeping device.
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(@Nonnull Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(BalanceWidgetUpdateService.buildRefreshPendingIntent(context));
    }

    @Override
    public void onUpdate(@Nonnull Context context, @Nonnull AppWidgetManager appWidgetManager, @Nonnull int[] appWidgetIds) {
        // Bindings are applied before the service starts, so the refreshed data has collection
        // views to land in.
        updateWidgets(context, appWidgetIds);
        BalanceWidgetUpdateService.startUpdate(context, appWidgetIds, true);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Falls back to INVALID_APPWIDGET_ID when the broadcast carries no widget id.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (action.equals(CLICK_ACTION)) {
            final String command = intent.getStringExtra(COMMAND_EXTRA);
            if (command.equals(NEXT_COMMAND) || command.equals(PREVIOUS_COMMAND)) {
                // Flips the account view with a partial update, then records the target account
                // for this widget before notifying the transaction list;
                // TransactionWidgetFactory.onDataSetChanged reads that entry, so the put must come
                // first.
                RemoteViews view = new RemoteViews(AppContextHolder.packageName, R.layout.balance_widget);
                if (command.equals(NEXT_COMMAND)) {
                    view.showNext(R.id.accountNameView);
                } else {
                    view.showPrevious(R.id.accountNameView);
                }
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.partiallyUpdateAppWidget(appWidgetId, view);
                TransactionWidgetFactory.pendingAccounts.put(appWidgetId, intent.getStringExtra(ACCOUNT_EXTRA));
                manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.transactionHistory);
            } else if (command.equals(REFRESH_COMMAND)) {
                // Refreshes only the clicked widget, with a server fetch.
                BalanceWidgetUpdateService.startUpdate(context, new int[]{appWidgetId}, true);
            }
        }

        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
    }

    private static void updateWidgets(Context context, int[] ids) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        // One RemoteViews is built for all the ids and then pushed to every widget in a single
        // updateAppWidget call.
        RemoteViews views = new RemoteViews(AppContextHolder.packageName, R.layout.balance_widget);

        for (int id : ids) {
            bindRemoteAdapter(context, id, views, R.id.accountNameView, R.id.accountsEmptyView, ACCOUNT_VIEW_ACTION);
            bindRemoteAdapter(context, id, views, R.id.transactionHistory, R.id.transactionsNoView, TRANSACTION_VIEW_ACTION);
            bindClickTemplate(context, id, views, R.id.accountNameView);
        }
        wm.updateAppWidget(ids, views);
    }

    private static void bindRemoteAdapter(Context context, int widgetId, @Nonnull RemoteViews views, int viewId, int emptyId, String action) {
        Intent accountsViewIntent = new Intent(context, BalanceWidgetService.class);
        accountsViewIntent.setAction(action);
        accountsViewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Putting the intent's own URI into its data makes the intents for different widgets and
        // actions unequal, so the system keeps a separate factory for each.
        accountsViewIntent.setData(Uri.parse(accountsViewIntent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(viewId, accountsViewIntent);
        views.setEmptyView(viewId, emptyId);
    }

    private static void bindClickTemplate(Context context, int widgetId, @Nonnull RemoteViews views, int viewId) {
        Intent clickIntent = new Intent(context, BalanceWidgetProvider.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // The widget id as request code, together with the unique data, keeps one template per
        // widget; FLAG_MUTABLE lets the rows' fill-in extras be merged in, and FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one.
        views.setPendingIntentTemplate(viewId, PendingIntent.getBroadcast(context, widgetId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }
}
