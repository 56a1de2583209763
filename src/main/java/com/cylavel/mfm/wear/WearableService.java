/*
 * Runs wearable work on the worker thread of an IntentService. Each intent's action chooses
 * registration, a load of account transaction data, or one alert notification built by
 * WearNotifications. Account data is read from AccountsService on the main thread through
 * callOnMainThread, and each pager's initial load is started from the worker. After a load, a
 * message is scheduled 200 ms later on a Handler whose callback builds and posts the account or
 * history notifications. Rescheduling replaces a pending message, so a burst of requests ends in
 * one post.
 */
package com.cylavel.mfm.wear;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Functions.Supplier;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.TransactionPager;
import com.cylavel.mfm.accounts.json.Account;

import java.math.BigDecimal;
import java.util.List;

public class WearableService extends IntentService implements Handler.Callback {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();
    public static final String ACTION_REGISTER =
            "azure.Register";
    public static final String ACTION_LOAD_ACCOUNTS =
            "wearable.LoadAccounts";
    public static final String ACTION_LOAD_HISTORY =
            "wearable.LoadHistory";
    public static final String ACTION_LARGE_TRANSACTION =
            "wearable.LargeTransaction";
    public static final String ACTION_LOW_BALANCE =
            "wearable.LowBalance";
    public static final String ACTION_FUND_TRANSFER =
            "wearable.FundTransfer";
    public static final String ACTION_CREDIT_CARD_AUTH =
            "wearable.CreditCardAuth";
    public static final String ACTION_REMOVE_ALL =
            "wearable.RemoveAll";
    public static final String EXTRA_ACCOUNT_ID =
            "com.cylavel.mfm.wearable.accountId";
    public static final String EXTRA_ACCOUNT_NAME =
            "com.cylavel.mfm.wearable.accountName";
    public static final String EXTRA_NOTES =
            "com.cylavel.mfm.wearable.notes";
    public static final String EXTRA_AMOUNT =
            "com.cylavel.mfm.wearable.amount";
    public static final String EXTRA_DATE =
            "com.cylavel.mfm.wearable.date";
    /**
     * These are the message codes for the delayed handler work. Each code is removed on its own,
     * so an accounts refresh never cancels a pending history load, and the reverse.
     */
    private static final int MSG_REFRESH_ACCOUNTS = 10;
    private static final int MSG_LOAD_HISTORY = 11;
    /**
     * This is the delay before notifications are posted after a load request. A new request inside
     * this window replaces the pending message instead of adding a second one.
     */
    private static final long REFRESH_DELAY_MS = 200;
    /**
     * The institution settings are captured once, when the service is created, and passed to the
     * history notification builder.
     */
    private InstitutionSettings appState;
    private Handler handler;

    public WearableService() {
        super("Wearable service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        // handleMessage therefore runs there, not on the IntentService worker.
        handler = new Handler(this);
        appState = MfmApp.getInstitution();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored. An unknown action matches no case and does
        // nothing.
        if (action != null) {
            try {
                switch (action) {
                    case ACTION_REGISTER:
                        registerWearable();
                        break;
                    case ACTION_LOAD_ACCOUNTS:
                        loadAccounts();
                        break;
                    case ACTION_LOAD_HISTORY:
                        // A missing account id extra gives null, which matches no account id in
                        // findAccount. No pager load starts, but a history message is still
                        // scheduled and existing notifications are still cancelled.
                        loadHistory(intent.getStringExtra(EXTRA_ACCOUNT_ID));
                        break;
                    case ACTION_LARGE_TRANSACTION:
                        notifyLargeTransaction(
                                intent.getStringExtra(EXTRA_NOTES),
                                intent.getStringExtra(EXTRA_AMOUNT),
                                intent.getStringExtra(EXTRA_DATE));
                        break;
                    case ACTION_LOW_BALANCE:
                        notifyLowBalance(
                                intent.getStringExtra(EXTRA_NOTES),
                                intent.getStringExtra(EXTRA_AMOUNT));
                        break;
                    case ACTION_FUND_TRANSFER:
                        notifyFundTransfer(
                                intent.getStringExtra(EXTRA_NOTES),
                                intent.getStringExtra(EXTRA_AMOUNT),
                                intent.getStringExtra(EXTRA_DATE));
                        break;
                    case ACTION_CREDIT_CARD_AUTH:
                        notifyCreditCardAuth(
                                intent.getStringExtra(EXTRA_ACCOUNT_ID),
                                intent.getStringExtra(EXTRA_NOTES),
                                intent.getStringExtra(EXTRA_AMOUNT));
                        break;
                    case ACTION_REMOVE_ALL:
                        WearNotifications.cancelAllNotifications(this);
                        break;
                }
            } catch (Exception e) {
                // This catches failures from every action, including BigDecimal parsing of a null
                // or non-numeric amount extra. The error is logged and the next queued intent is
                // still processed.
                LOG.e(e);
            }
        }
    }

    private void registerWearable() {
        AzureRegistration client = new AzureRegistration();
        try {
            client.register(this, null);
        } catch (Exception err) {
            // Registration errors are logged at debug level and not rethrown, so they never reach
            // the outer error log.
            LOG.d(err);
        }
    }

    /**
     * Reads the account list on the main thread and skips accounts that exist only for
     * cross-account transfers. For each remaining account it starts the initial transaction load
     * from the worker thread, then schedules a single account-notification refresh for the whole
     * pass.
     */
    private void loadAccounts() {
        for (final Account account : AndroidUtils.callOnMainThread(new Supplier<List<Account>>() {
            @Override
            public List<Account> get() {
                return ResourceUtils.ServiceRegistry.getInstance(AccountsService.class).accounts;
            }
        })) {
            if (account.isForCrossAccountTransferOnly) {
                continue;
            }
            // The pager is fetched on the main thread, but its initial load is started back here
            // on the worker thread.
            TransactionPager pager = AndroidUtils.callOnMainThread(new Supplier<TransactionPager>() {
                @Override
                public TransactionPager get() {
                    return ResourceUtils.ServiceRegistry.getInstance(AccountsService.class)
                            .getAccountTransactionsTask(account.id);
                }
            });
            pager.initialLoader.load();
        }
        scheduleAccountsRefresh();
    }

    /**
     * The history message is scheduled even when the account is not found. handleMessage repeats
     * the lookup and posts nothing in that case.
     */
    private void loadHistory(final String accountId) {
        Account account = findAccount(accountId);
        if (account != null) {
            TransactionPager pager = AndroidUtils.callOnMainThread(new Supplier<TransactionPager>() {
                @Override
                public TransactionPager get() {
                    return ResourceUtils.ServiceRegistry.getInstance(AccountsService.class)
                            .getAccountTransactionsTask(accountId);
                }
            });
            pager.initialLoader.load();
        }
        scheduleHistoryLoad(accountId);
    }

    private void scheduleAccountsRefresh() {
        // Any queued refresh is removed first, so several loadAccounts calls within 200 ms post
        // notifications only once.
        handler.removeMessages(MSG_REFRESH_ACCOUNTS);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_ACCOUNTS, REFRESH_DELAY_MS);
        // Existing wearable notifications are cancelled right away, so none are shown until the
        // delayed post.
        WearNotifications.cancelAllNotifications(this);
    }

    private void scheduleHistoryLoad(String accountId) {
        // Only one history load can be pending. A second request for any account within the delay
        // replaces the first, and only the last account id, carried in Message.obj, is posted.
        handler.removeMessages(MSG_LOAD_HISTORY);
        Message message = handler.obtainMessage(MSG_LOAD_HISTORY, accountId);
        handler.sendMessageDelayed(message, REFRESH_DELAY_MS);
        WearNotifications.cancelAllNotifications(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // This runs on the main thread. Unknown codes return false, so the Handler treats them as
        // unhandled.
        switch (msg.what) {
            case MSG_REFRESH_ACCOUNTS:
                WearNotifications.postNotifications(this, WearNotifications
                        .buildAccountNotifications(this,
                                ResourceUtils.ServiceRegistry.getInstance(AccountsService.class).accounts));
                return true;
            case MSG_LOAD_HISTORY:
                String accountId = (String) msg.obj;
                Account account = findAccount(accountId);
                if (account != null) {
                    WearNotifications.postNotifications(this, WearNotifications
                            .buildHistoryNotification(this, appState,
                                    account.description.split(",")[0], account));
                }
                return true;
        }
        return false;
    }

    /**
     * Does a linear search of the main-thread account list by id, skipping transfer-only accounts.
     * An id that belongs only to such an account, or a null id, returns null.
     */
    private Account findAccount(final String accountId) {
        for (final Account account : AndroidUtils.callOnMainThread(new Supplier<List<Account>>() {
            @Override
            public List<Account> get() {
                return ResourceUtils.ServiceRegistry.getInstance(AccountsService.class).accounts;
            }
        })) {
            if (account.isForCrossAccountTransferOnly) {
                continue;
            }
            if (account.id.equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    private void notifyLargeTransaction(String notes, String amount, String date) {
        // The amount extra is parsed as a BigDecimal here. A null or non-numeric value throws, and
        // onHandleIntent catches it.
        WearNotifications.postNotifications(this,
                WearNotifications.buildLargeTransactionNotification(this, notes, new BigDecimal(amount)));
    }

    private void notifyLowBalance(String notes, String amount) {
        WearNotifications.postNotifications(this,
                WearNotifications.buildLowBalanceNotification(this, notes, new BigDecimal(amount)));
    }

    private void notifyFundTransfer(String notes, String amount, String date) {
        WearNotifications.postNotifications(this,
                WearNotifications.buildFundTransferNotification(this, notes, new BigDecimal(amount), date));
    }

    private void notifyCreditCardAuth(String accountId, String notes, String amount) {
        // Unlike the other alerts, the amount is passed on as the raw string, so it is not parsed
        // here.
        WearNotifications.postNotifications(this,
                WearNotifications.buildCcAuthNotification(this, accountId, notes, amount));
    }
}
