/*
 * Answers a wearable's "/get-accounts" message by publishing every account's name, balances and up
 * to three recent transactions as one JSON string inside a Wearable data item. onMessageReceived
 * loads the institution settings once and makes a handler on the service's looper. It then either
 * refreshes each account's transactions in a background StatusDialogTask before replying, or
 * replies at once when the account list is empty. Every reply goes through the handler to
 * handleMessage, which makes sure the GoogleApiClient is connected, builds the JSON and puts the
 * data item. All reads of AccountsService and its transaction pagers are passed to the main thread
 * through callOnMainThread.
 */
package com.cylavel.mfm.wear;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.TransactionPager;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Transaction;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.storage.OfxTags;
import com.cylavel.mfm.ui.StatusDialogTask;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsWearService extends WearableListenerService implements Handler.Callback {

    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    /**
     * Used both to pick out incoming requests and as the path prefix of the reply data item.
     */
    private static final String GET_ACCOUNTS_PATH = "/get-accounts";

    private GoogleApiClient apiClient;
    private Handler handler;
    /**
     * Loaded lazily on the first request and kept afterwards; buildAccountsJson reads
     * config.message and config.port from it, so it is set before any reply is queued.
     */
    private InstitutionSettings app;

    @Override
    public void onCreate() {
        super.onCreate();

        // The connect here does not block; handleMessage falls back to a blocking connect if it is
        // still not connected when a reply is due.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals(GET_ACCOUNTS_PATH)) {

            if (app == null) {
                app = AndroidUtils.callOnMainThread(new Supplier<InstitutionSettings>() {
                    @Override
                    public InstitutionSettings get() {
                        return MfmApp.getInstitution();
                    }
                });
            }

            // The handler is recreated on every request. It runs handleMessage on the service's own
            // looper, where the blocking connect happens; the data reads are handed to the main
            // thread.
            handler = new Handler(getLooper(), this);
            List<Account> accountsData = AndroidUtils.callOnMainThread(new Supplier<List<Account>>() {
                @Override
                public List<Account> get() {
                    return ResourceUtils.injector.getInstance(AccountsService.class).accounts;
                }
            });

            // With no accounts the reply is sent right away and carries an empty JSON array.
            if (!accountsData.isEmpty()) {
                syncAccountsAsync();
            } else {
                sendEmptyReply();
            }

        }
    }

    /**
     * doInBackground loads the first page of each eligible account's transaction pager, so
     * buildAccountsJson finds transactions to read; only after all loads finish does onSuccess
     * queue the reply.
     */
    private void syncAccountsAsync() {
        new StatusDialogTask() {

            @Inject
            SessionConfig sessionConfig;
            @Inject
            AccountsService accountsService;

            @Override
            protected void doInBackground() {
                for (Account ss : accountsService.accounts) {
                    // Transfer-only accounts are skipped here and also in buildAccountsJson, so no
                    // time is spent loading history that is never sent.
                    if (ss.isForCrossAccountTransferOnly)
                        continue;

                    TransactionPager loader = AndroidUtils.callOnMainThread(new Supplier<TransactionPager>() {
                        @Override
                        public TransactionPager get() {
                            return accountsService.getAccountTransactionsTask(ss.id);
                        }
                    });
                    // The pager comes from the main thread, but the load itself runs on the task's
                    // background thread.
                    loader.initialLoader.load();
                }
            }

            @Override
            protected void onSuccess() {
                sendEmptyReply();
            }

        }.start();
    }

    // Posts to the service-looper handler, which builds and sends the accounts data in handleMessage.
    private void sendEmptyReply() {
        handler.sendEmptyMessage(0);
    }

    private String buildAccountsJson() throws JSONException {
        JSONArray accounts = new JSONArray();


        List<Account> accounts1 = AndroidUtils.callOnMainThread(new Supplier<List<Account>>() {
            @Override
            public List<Account> get() {
                return ResourceUtils.injector.getInstance(AccountsService.class).accounts;
            }
        });

        for (Account ss : accounts1) {
            if (ss.isForCrossAccountTransferOnly)
                continue;

            JSONObject account = new JSONObject();
            // The first comma part goes into accountName and the second part, with "pmt" removed,
            // into description; any later parts are dropped. Example: "Checking,pmt Due 5th" gives
            // "Checking" and " Due 5th".
            String[] descriptions = ss.description.split(",");
            String accountNum = OfxTags.lastFourWithPrefix(ss.id, app.config.message);

            account.put("accountName", accountNum + " " + descriptions[0]);
            if (descriptions.length > 1)
                account.put("description", descriptions[1].replace("pmt", ""));

            account.put("available", ss.getSecondaryBalanceFormatted());
            account.put("balance", ss.getDefaultBalanceFormatted());

            accounts.put(account);

            JSONArray history = new JSONArray();
            TransactionPager tp = AndroidUtils.callOnMainThread(new Supplier<TransactionPager>() {
                @Override
                public TransactionPager get() {
                    return ResourceUtils.injector.getInstance(AccountsService.class).getAccountTransactionsTask(ss.id);
                }
            });
            // At most three transactions per account are sent, taken from the start of the pager's
            // list.
            final int count = Math.min(tp.transactions.size(), 3);
            for (int i = 0; i < count; i++) {
                final int index = i;
                Transaction tx = AndroidUtils.callOnMainThread(new Supplier<Transaction>() {
                    @Override
                    public Transaction get() {
                        return tp.transactions.get(index);
                    }
                });
                JSONObject transaction = new JSONObject();
                transaction.put("date", DateFormats.formatLocalDate(tx.date));

                // Keeps the last four characters of the id: "123456789" gives "6789", and ids of
                // four characters or fewer are left unchanged.
                String accountNum1 = ss.id;
                if (accountNum1.length() > 4)
                    accountNum1 = accountNum1.substring(accountNum1.length() - 4, accountNum1.length());
                // config.port is a template; every occurrence of each placeholder is replaced
                // literally, and {account} becomes the type code plus config.message plus the
                // four-character tail.
                transaction.put("description", app.config.port
                        .replace("{memo}", tx.description)
                        .replace("{date}", DateFormats.formatLocalDate(tx.date))
                        .replace("{amount}", tx.amountFormatted)
                        .replace("{account}", ss.type.getCode() + app.config.message + accountNum1)
                        .replace("{newline}", "\n"));
                transaction.put("before", tx.amountFormatted);
                // A missing running balance is sent as an empty string, so the key is always
                // present.
                transaction.put("after", tx.runningBalanceFormatted == null ? "" : tx.runningBalanceFormatted);
                history.put(transaction);

            }

            account.put("history", history);
        }

        return accounts.toString();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the service looper, so the wait of up to 30 seconds stays off the main thread;
        // blockingConnect is only tried when the client is not already connected, and on failure
        // nothing is sent.
        if (!(apiClient.isConnected() || apiClient.blockingConnect(30, TimeUnit.SECONDS).isSuccess())) {
            LOG.error("WearableConnectionService failed to connect to GoogleApiClient.");
            return true;
        }

        try {
            String json = buildAccountsJson();
            // An id is appended to the path for each request, so every reply becomes a separate
            // data item.
            PutDataMapRequest dataMap = PutDataMapRequest.createWithAutoAppendedId(GET_ACCOUNTS_PATH);
            dataMap.getDataMap().putString("accounts", json);

            PutDataRequest request = dataMap.asPutDataRequest();
            PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(apiClient, request);
            // The put result is only logged; nothing retries a failed send.
            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {
                    handleDataItemResult(dataItemResult);
                }

                public void handleDataItemResult(DataApi.DataItemResult dataItemResult) {
                    LOG.info("Sending data was successful: " + dataItemResult.getStatus().isSuccess());
                }
            });
        } catch (JSONException e) {
            // On a JSON error the reply is dropped and only a debug log remains.
            LOG.debug(e);
        }

        return true;
    }
}
