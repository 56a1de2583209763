/*
 * Background worker that refreshes balance widgets. Each intent names the target widget ids, or
 * all of the provider's widgets when none are given, and says whether to fetch from the server. A
 * server fetch checks the institution's widget flag and token and the quick-balance account
 * numbers. It then either caches the response or deletes the cache and shows a message. Afterwards
 * the collections are told their data changed, so both factories reload from the cache file.
 */
package com.cylavel.mfm.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.ofxclmobile.R;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BalanceWidgetUpdateService extends IntentService {

    private static final Logger2 LOG = Logger2.Factory.getLogger();
    private static final String SERVER_UPDATE_EXTRA = "SERVER_UPDATE";


    public BalanceWidgetUpdateService() {
        super("BalanceWidgetUpdateService");
    }

    /**
     * Starts the service directly; IntentService handles queued intents one at a time on its
     * worker thread.
     */
    public static void startUpdate(@Nonnull Context context, @Nullable int[] appWidgetIds, boolean serverUpdate) {
        context.startService(buildUpdateIntent(context, appWidgetIds, serverUpdate));
    }

    @Nonnull
    public static Intent buildUpdateIntent(@Nonnull Context context, @Nullable int[] appWidgetIds, boolean serverUpdate) {
        Intent intent = new Intent(context, BalanceWidgetUpdateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.putExtra(SERVER_UPDATE_EXTRA, serverUpdate);
        return intent;
    }

    /**
     * Used both to schedule and to cancel the repeating alarm; FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent with the same identity, and the null ids mean every widget.
     */
    public static PendingIntent buildRefreshPendingIntent(Context context) {
        return PendingIntent.getService(
                context,
                0,
                buildUpdateIntent(context, null, true),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent means all widgets and no server fetch.
        final int[] appWidgetIds = resolveWidgetIds(intent == null ? null : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        final boolean serverUpdate = intent != null && intent.getBooleanExtra(SERVER_UPDATE_EXTRA, false);
        // Fetch failures are logged rather than rethrown, so refreshViews still runs and the views
        // show whatever the cache now holds.
        if (serverUpdate) {
            try {
                loadFromServer(appWidgetIds);
            } catch (Exception e) {
                LOG.error(e, "BalanceWidget: load update error.");
            }
        }
        refreshViews(appWidgetIds);
    }

    private void loadFromServer(int[] appWidgetIds) {
        try {
            // An IllegalStateException from app setup is ignored, and the fetch goes on.
            MfmApp.setUpIfNotInitialized();
        } catch (IllegalStateException ignored) {
        }

        final InstitutionSettings institution = MfmApp.getInstitution();
        final boolean balanceWidgetEnabled = institution.balanceWidgetEnabled;
        final String balanceWidgetToken = institution.balanceWidgetToken;
        final Set<String> accountNumbers = ResourceUtils.injector.getInstance(QuickBalanceManager.class).getAccountNumbers();

        // The checks run in order: a disabled widget or missing token first, then an empty or null
        // account set, and only then the server call.
        if (!balanceWidgetEnabled || balanceWidgetToken == null) {
            clearAndShowMessage(appWidgetIds, R.string.balanceWidgetMessageDisabled);
        } else if(accountNumbers == null || accountNumbers.isEmpty()) {
            clearAndShowMessage(appWidgetIds, R.string.balanceWidgetMessageNoAccounts);
        } else {
            try {
                String response = formatBalances(balanceWidgetToken, accountNumbers);
                saveAndShow(appWidgetIds, response);
            } catch (RuntimeException ex) {
                clearAndShowMessage(appWidgetIds, R.string.balanceWidgetMessageServerError);
                throw ex;
            }
        }
    }

    private static String formatBalances(final String balanceWidgetToken, final Iterable<String> accountNumbers) {
        // The supplier runs on the main thread and holds authSession and then authStatus, leaving
        // them in reverse order; fetchLatestTransactions is then called on the returned service
        // back on this worker thread.
        return AndroidUtils.callOnMainThread(new Functions.Supplier<AccountsService>() {
            @Nullable
            @Override
            public AccountsService get() {
                AppState.authSession.enter();
                AppState.authStatus.enter();
                try {
                    ResourceUtils.injector.getInstance(AccountsLoader.class).initialize(null, null);
                    ResourceUtils.injector.injectMembers(this);
                    return ResourceUtils.injector.getInstance(AccountsService.class);
                } finally {
                    AppState.authStatus.exit();
                    AppState.authSession.exit();
                }
            }
        }).fetchLatestTransactions(accountNumbers, ResourceConstants.balanceWidgetMaxTransactionCount);
    }

    private void saveAndShow(int[] appWidgetIds, @Nonnull String response) {
        BalanceWidgetCache.save(getApplicationContext(), response);
        // A message id of 0 means no error, so the normal empty views are restored.
        updateViews(appWidgetIds, 0);
    }

    private void clearAndShowMessage(int[] appWidgetIds, int messageResId) {
        // Deleting the cache makes both factories load empty lists, so the message or empty views
        // appear.
        BalanceWidgetCache.delete(getApplicationContext());
        updateViews(appWidgetIds, messageResId);
    }

    @Nonnull
    private int[] resolveWidgetIds(@Nullable int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            Context context = getApplicationContext();
            ComponentName provider = new ComponentName(context, BalanceWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // May still be an empty array when no widget of this provider exists.
            appWidgetIds = manager.getAppWidgetIds(provider);
        }
        return appWidgetIds;
    }

    private void refreshViews(@Nonnull int[] appWidgetIds) {
        // triggers onDataSetChanged for all factories
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        // Sends an empty partial update, then notifies both collections so each factory's
        // onDataSetChanged reloads the cache.
        manager.partiallyUpdateAppWidget(appWidgetIds, new RemoteViews(AppContextHolder.packageName, R.layout.balance_widget));
        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.accountNameView);
        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.transactionHistory);
    }

    private void updateViews(@Nonnull int[] appWidgetIds, int errorMessage) {
        Context context = getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(AppContextHolder.packageName, R.layout.balance_widget);

        // Any positive value is treated as a string resource id; 0 means no message.
        final boolean showError = errorMessage > 0;
        if (showError) {
            views.setTextViewText(R.id.accountsEmptyView, context.getString(errorMessage));
            setOpenAppIntent(context, views, R.id.accountsEmptyView);
        }
        // With an error, the transaction list falls back to transactionsNoView and its normal
        // empty view is hidden; without an error the two views swap roles.
        views.setEmptyView(R.id.transactionHistory, showError ? R.id.transactionsNoView : R.id.transactionsEmptyView);
        views.setViewVisibility(R.id.transactionsNoView, showError ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.transactionsEmptyView, showError ? View.GONE : View.VISIBLE);

        manager.updateAppWidget(appWidgetIds, views);
    }

    private static void setOpenAppIntent(Context context, RemoteViews views, int btnId) {
        // Builds an app-scheme link to the settings screen, so tapping the message opens the app
        // there.
        Intent serverUrl = AndroidUtils.createViewIntentForString(ResourceConstants.appScheme + "://go?screen=" + UiRegionRegistry.settingsRegion);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0, serverUrl,
                PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(btnId, pendingIntent);
    }
}
