/*
 * Builds the RemoteViews factories behind the balance widget's two collection views, choosing one
 * by the intent action set in BalanceWidgetProvider.bindRemoteAdapter. Also defines the factories'
 * shared base, which keeps the widget id from the intent, the item list that subclasses refill in
 * onDataSetChanged, and a count based on that list.
 */
package com.cylavel.mfm.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.List;

public class BalanceWidgetService extends RemoteViewsService {

    // each factory should load data from the cache when onDataSetChanged is invoked
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        switch (intent.getAction()) {
            case BalanceWidgetProvider.ACCOUNT_VIEW_ACTION:
                return new AccountWidgetFactory(getApplicationContext(), intent);
            case BalanceWidgetProvider.TRANSACTION_VIEW_ACTION:
                return new TransactionWidgetFactory(getApplicationContext(), intent);
        }

        // An unrecognised action yields no factory.
        return null;
    }

    public static abstract class BaseWidgetFactory<E>  implements RemoteViewsService.RemoteViewsFactory {

        protected List<E> items;
        protected Context context;
        protected int appWidgetId;

        protected BaseWidgetFactory(Context context, Intent intent) {
            this.context = context;
            // Reads the widget id that bindRemoteAdapter put into the adapter intent; it is
            // INVALID_APPWIDGET_ID when absent.
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDestroy() {
            if (items != null) {
                items.clear();
            }
        }

        @Override
        public int getCount() {
            // Reports zero until the first onDataSetChanged has filled items.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, which hasStableIds reports as stable.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
